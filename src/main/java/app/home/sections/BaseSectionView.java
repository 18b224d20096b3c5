/*
 * Displays a section's documents in a RecyclerView inside a shared base template.
 * TemplateFactory.bindTemplate calls inflate first, which attaches the template and sets a
 * horizontal layout manager. It then calls setTitle when a title exists, then bind, which builds a
 * SectionAdapter and wires the view-all button; view lookups only work after inflate.
 * updateDocument later edits the adapter built by the last bind. All lookups go through
 * findViewCached, so a subclass override of it also serves bind and inflate.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;
import com.talberex.R;
import com.talberex.common.models.Document;
import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseSectionView extends LinearLayout implements SectionTemplate {

    /**
     * Left unchanged when the section has no document list, so it can stay null, and
     * updateDocument then does nothing.
     */
    public SectionAdapter adapter;
    private HashMap viewCache;

    public BaseSectionView(Context context) {
        super(context);
    }

    @Override
    public void bind(final Section section, com.bumptech.glide.RequestManager glide,
                     final Function1<? super ItemEvent, Unit> callback) {

        List<Document> documents = section.getDocuments();
        if (documents != null) {
            if (!documents.isEmpty()) {
                // Looks for the first document that is not premium; the result is not used.
                Iterator it = documents.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (!(((Document) next).getPremium())) {
                        break;
                    }
                }
            }
            // toMutableList copies the documents, so updateDocument replaces entries in the
            // adapter's own list rather than in the section's.
            SectionAdapter sectionAdapter = new SectionAdapter(kotlin.collections.CollectionsKt.toMutableList(documents), glide, callback);
            this.adapter = sectionAdapter;
            this.adapter.setSection(section);

            RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
            recyclerView.setAdapter(this.adapter);
        }

        // The listener is wired even when documents is null; in that case the button is hidden
        // just below.
        TextView textView = (TextView) findViewCached(ViewIds.buttonViewAll);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                callback.invoke(new ItemEvent(null, null, section, null));
            }
        });

        // Example: a null list, or 0 or 1 documents, hides it; 2 or more leave the layout's
        // visibility, since nothing here shows the button again.
        if (documents == null || documents.size() < 2) {
            // Hide view all button if there are fewer than 2 documents
            View buttonViewAll = (TextView) findViewCached(ViewIds.buttonViewAll);
            buttonViewAll.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void inflate() {
        inflate(getContext(), R.layout.view_base_template, this);

        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        // Orientation 0 is horizontal, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));

        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setHasFixedSize(true);
    }

    @Override
    public void setTitle(String title) {
        TextView textView = (TextView) findViewCached(ViewIds.title);
        if (textView != null) {
            textView.setText(title);
        }
        // A null title throws here, after setText has already run; bindTemplate passes only
        // non-null titles. An empty title hides the view, and no call here shows it again.
        if ((title.length() == 0)) {
            TextView textView2 = (TextView) findViewCached(ViewIds.title);
            if (textView2 != null) {
                ViewKt.setVisible(textView2, false);
            }
        }
    }

    @Override
    public void updateDocument(Document document) {
        if (this.adapter != null) {

            // Linear search by id with null-safe equality; the first match wins. Example: ids [a,
            // b, c] and an incoming b stop at index 1, which is replaced and redrawn; an unknown
            // id yields -1 and nothing changes.
            Iterator it = adapter.getDocuments().iterator();
            int index = 0;
            while (true) {
                if (!it.hasNext()) {
                    index = -1;
                    break;
                }
                if (Intrinsics.areEqual(((Document) it.next()).getId(), document.getId())) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                this.adapter.getDocuments().set(index, document);
                this.adapter.notifyItemChanged(index);
            }
        }
    }


    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cached = (View) this.viewCache.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        // A null result is stored too, but get then returns null again, so the lookup is retried
        // on the next call rather than stuck.
        View view = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    public final SectionAdapter getAdapter() {
        return this.adapter;
    }

    public final void setAdapter(SectionAdapter sectionAdapter) {
        this.adapter = sectionAdapter;
    }

}
