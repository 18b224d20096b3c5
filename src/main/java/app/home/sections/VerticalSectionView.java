/*
 * Base section view with its list laid out top to bottom and no view-all button. Binding and
 * document updates come from the base class, so items still use SectionAdapter. Its Factory
 * creates and prepares each instance through bindTemplate.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class VerticalSectionView extends BaseSectionView {


    private HashMap viewCache12;

    public VerticalSectionView(Context context) {
        super(context);
    }

    @Override
    public void inflate() {
        // Inflates the base template directly instead of calling super.inflate, so the horizontal
        // manager is never set; padding is cleared to 0 on all sides before the vertical manager
        // is applied.
        inflate(getContext(), R.layout.view_base_template, this);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        recyclerView.setPadding(0, 0, 0, 0);
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.recyclerView);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));

        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setHasFixedSize(true);
        // Hidden here, before bind runs. The base bind only sets a listener and may hide the
        // button again, never showing it, so it stays gone for any number of documents.
        TextView textView = (TextView) findViewCached(ViewIds.buttonViewAll);
        textView.setVisibility(View.GONE);
    }

    @Override
    public View findViewCached(int i) {
        if (this.viewCache12 == null) {
            this.viewCache12 = new HashMap();
        }
        View cached = (View) this.viewCache12.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        View view = findViewById(i);
        this.viewCache12.put(Integer.valueOf(i), view);
        return view;
    }


    public static final class Factory extends TemplateFactory {
        private final Context context;

        @Override
        public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide,
                                              Function1<? super ItemEvent, Unit> callback) {
            VerticalSectionView templateView = new VerticalSectionView(this.context);
            this.bindTemplate(templateView, section, glide, callback);
            return templateView;
        }

        public Factory(Context context) {
            super();
            this.context = context;
        }
    }

}
