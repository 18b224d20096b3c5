/*
 * Plain section view that inherits the template, horizontal list and document binding from the
 * base class unchanged, apart from its own lookup map. Its Factory creates a new instance from its
 * Context on each call and readies it with bindTemplate.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;

import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class PlainSectionView extends BaseSectionView {
    private HashMap viewCache14;

    public PlainSectionView(Context context) {
        super(context);
    }


    @Override
    public View findViewCached(int i) {
        if (this.viewCache14 == null) {
            this.viewCache14 = new HashMap();
        }
        View cached = (View) this.viewCache14.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        View view = findViewById(i);
        this.viewCache14.put(Integer.valueOf(i), view);
        return view;
    }



    /**
     * One factory can build many views; the title set on it through setTitle is applied to each
     * view it creates.
     */
    public static final class Factory extends TemplateFactory {
        private final Context context;

        @Override
        public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide,
                                              Function1<? super ItemEvent, Unit> callback) {
            PlainSectionView templateView = new PlainSectionView(this.context);
            this.bindTemplate(templateView, section, glide, callback);
            return templateView;
        }

        public Factory(Context context) {
            super();
            this.context = context;
        }
    }

}
