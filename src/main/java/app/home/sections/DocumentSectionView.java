/*
 * Uses the base section view's layout, horizontal list and binding unchanged, adding only a
 * private view cache. Its Factory holds the Context passed in and creates a fresh view on each
 * call. It runs bindTemplate (inflate, optional title, bind) on that view before handing it back.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;

import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class DocumentSectionView extends BaseSectionView {
    private HashMap viewCache10;

    public DocumentSectionView(Context context) {
        super(context);
    }

    /**
     * Shadows the base cache with viewCache10, so the base viewCache is never filled for this
     * class; base bind and inflate reach this map through dispatch.
     */
    @Override
    public View findViewCached(int i) {
        if (this.viewCache10 == null) {
            this.viewCache10 = new HashMap();
        }
        View cached = (View) this.viewCache10.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        View view = findViewById(i);
        this.viewCache10.put(Integer.valueOf(i), view);
        return view;
    }


    public static final class Factory extends TemplateFactory {
        private final Context context;

        @Override
        public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide,
                                              Function1<? super ItemEvent, Unit> callback) {
            DocumentSectionView templateView = new DocumentSectionView(this.context);
            this.bindTemplate(templateView, section, glide, callback);
            return templateView;
        }

        public Factory(Context context) {
            super();
            this.context = context;
        }
    }

}
