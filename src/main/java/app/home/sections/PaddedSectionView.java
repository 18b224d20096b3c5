/*
 * Base section view whose list gets end-side padding after inflation. Everything else, including
 * binding and the horizontal layout manager, comes from the base class. Its Factory creates and
 * prepares instances through bindTemplate.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;
import app.support.ViewUtils;
import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class PaddedSectionView extends BaseSectionView {
    private HashMap viewCache9;

    public PaddedSectionView(Context context) {
        super(context);
    }

    /**
     * super.inflate must run first so the RecyclerView exists and already has its layout manager.
     * setPaddingRelative then overwrites all four paddings: start, top and bottom become 0, and
     * only the end side gets ViewUtils.dpToPixelSystem(4). In right-to-left layouts the end side
     * is the left edge.
     */
    @Override
    public void inflate() {
        super.inflate();
        ((RecyclerView) findViewCached(ViewIds.recyclerView))
                .setPaddingRelative(ViewUtils.dpToPixelSystem(0), ViewUtils.dpToPixelSystem(0),
                        ViewUtils.dpToPixelSystem(4), ViewUtils.dpToPixelSystem(0));
    }

    @Override
    public View findViewCached(int i) {
        if (this.viewCache9 == null) {
            this.viewCache9 = new HashMap();
        }
        View cached = (View) this.viewCache9.get(Integer.valueOf(i));
        if (cached != null) {
            return cached;
        }
        View view = findViewById(i);
        this.viewCache9.put(Integer.valueOf(i), view);
        return view;
    }

    public static final class Factory extends TemplateFactory {
        private final Context context;

        @Override
        public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide,
                                              Function1<? super ItemEvent, Unit> callback) {
            PaddedSectionView templateView = new PaddedSectionView(this.context);
            this.bindTemplate(templateView, section, glide, callback);
            return templateView;
        }

        public Factory(Context context) {
            super();
            this.context = context;
        }
    }

}
