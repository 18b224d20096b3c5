/*
 * Document section view with no changes to the base inflate, bind or update logic, only a separate
 * lookup map. Its Factory constructs one instance per createTemplate call from the stored Context
 * and passes it through bindTemplate.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;

import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class ListSectionView extends BaseSectionView {
    private HashMap viewCache11;

    public ListSectionView(Context context) {
        super(context);
    }


    /**
     * Same lazy map scheme as the base, kept in viewCache11; an id missing from the layout maps to
     * null and is searched again on each call.
     */
    @Override
    public View findViewCached(int i) {
        if (this.viewCache11 == null) {
            this.viewCache11 = new HashMap();
        }
        View cached = (View) this.viewCache11.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        View view = findViewById(i);
        this.viewCache11.put(Integer.valueOf(i), view);
        return view;
    }


    public static final class Factory extends TemplateFactory {
        private final Context context;

        @Override
        public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide,
                                              Function1<? super ItemEvent, Unit> callback) {
            ListSectionView templateView = new ListSectionView(this.context);
            this.bindTemplate(templateView, section, glide, callback);
            return templateView;
        }

        public Factory(Context context) {
            super();
            this.context = context;
        }
    }

}
