/*
 * Shows a section's users instead of its documents. bind is replaced entirely and does not call
 * the base bind, so no SectionAdapter is made and the inherited adapter stays null, leaving
 * updateDocument without effect; a PeopleAdapter is set on the list instead. inflate is also
 * rewritten rather than extended: it clears the list's padding before setting a horizontal layout
 * manager.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;
import com.talberex.R;
import com.talberex.common.models.Section;
import com.talberex.common.models.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.List;

public final class PeopleSectionView extends BaseSectionView {
    private HashMap viewCache13;


    /**
     * Kept separately from the inherited adapter field, which holds only a SectionAdapter.
     */
    private PeopleAdapter peopleAdapter;

    public PeopleSectionView(Context context) {
        super(context);
    }

    @Override
    public void bind(final Section section, com.bumptech.glide.RequestManager glide,
                     final Function1<? super ItemEvent, Unit> callback) {
        // A null user list leaves the RecyclerView without an adapter; glide is not used for this
        // section.
        if (section.getUsers() != null) {
            List<User> users = section.getUsers();
            PeopleAdapter adapter = new PeopleAdapter(users, callback);
            this.peopleAdapter = adapter;
            adapter.bindSection(section);

            RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
            recyclerView.setAdapter(this.peopleAdapter);
        }
        // Hidden on every bind regardless of the number of users, and no click listener is set.
        TextView textView = (TextView) findViewCached(ViewIds.buttonViewAll);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void inflate() {
        inflate(getContext(), R.layout.view_base_template, this);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        // Zero padding on all sides replaces whatever the base template layout sets.
        recyclerView.setPadding(0, 0, 0, 0);
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.recyclerView);
        // Orientation 0 is horizontal.
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));

        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setHasFixedSize(true);
    }

    @Override
    public View findViewCached(int i) {
        if (viewCache13 == null) {
            viewCache13 = new HashMap();
        }
        View cached = (View) viewCache13.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        View view = findViewById(i);
        viewCache13.put(Integer.valueOf(i), view);
        return view;
    }

    public static final class Factory extends TemplateFactory {
        private final Context context;

        @Override
        public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide,
                                              Function1<? super ItemEvent, Unit> callback) {
            PeopleSectionView templateView = new PeopleSectionView(this.context);
            this.bindTemplate(templateView, section, glide, callback);
            return templateView;
        }

        public Factory(Context context) {
            super();
            this.context = context;
        }
    }

}
