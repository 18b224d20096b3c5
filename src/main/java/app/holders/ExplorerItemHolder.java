/*
 * Renders one explorer row of up to three documents: a large first tile sized from the screen
 * width, and two small optional tiles that each carry a play badge for videos. bind gets image
 * URLs from ImageUrls, hands them to the tile views and wires each tile's click to the caller's
 * callback, which receives that tile's DocumentHandler. Every child view is reached through
 * findCachedView, which looks views up under getContainerView once and memoises them.
 */
package app.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.talberex.R;
import app.document.detail.DocumentHandler;
import app.support.ViewUtils;

import com.talberex.common.models.Document;
import com.talberex.common.models.DocumentType;
import com.talberex.common.network.ImageUrls;
import com.talberex.common.views.DocumentImageView;
import com.talberex.common.views.DocumentItemView;
import com.talberex.common.views.DocumentViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class ExplorerItemHolder extends DocumentViewHolder {

    /**
     * Root view of the row; getContainerView returns it and findCachedView searches it.
     */
    private final View containerView2;
    /**
     * Id-to-view memo for findCachedView, created on the first lookup; a null result is stored
     * too, but a stored null counts as a miss and is looked up again.
     */
    private HashMap _$_findViewCache;
    /**
     * Pixel width of the first tile, fixed in the constructor and passed both to the URL builder
     * and to the tile's bind.
     */
    private int imageWidth;

    /**
     * Each call overwrites all three slots, their visibility and their click listeners, so a
     * recycled holder keeps nothing from an earlier row; document1 is bound every time, while
     * document2 and document3 may be null.
     */
    public final void bind(DocumentContainer container, final Function1<? super DocumentHandler, Unit> callback) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Mask 24 lets the last two parameters take their defaults.
        final String largeImage1Url = ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, container.getDocument1(), imageWidth, ImageUrls.ImageSize.SMALL, null, false, 24, null);
        ArrayList<DocumentItemView.DisplayState> states;
        // Only view types 2 and 3 show a title with the first image; every other type shows the
        // image alone.
        if (getItemViewType() == 2 || getItemViewType() == 3) {
            states = CollectionsKt.arrayListOf(new DocumentItemView.DisplayState[]{DocumentItemView.DisplayState.DISPLAY_IMAGE, DocumentItemView.DisplayState.DISPLAY_TITLE});
        } else {
            states = CollectionsKt.arrayListOf(new DocumentItemView.DisplayState[]{DocumentItemView.DisplayState.DISPLAY_IMAGE});
        }
        ((DocumentItemView) findCachedView(R.id.explorerImage1)).bind(container.getDocument1(), largeImage1Url, imageWidth, states);
        ((DocumentItemView) findCachedView(R.id.explorerImage1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The handler is read from the tile when the click happens rather than captured at
                // bind time, so it follows whatever the tile was last bound to.
                callback.invoke(((DocumentItemView) findCachedView(R.id.explorerImage1)).getDocumentHandler());
            }
        });

        // An empty slot is set to INVISIBLE rather than GONE, so it keeps its space and the row
        // layout does not shift when document2 is absent.
        if (container.getDocument2() != null) {
            // Mask 28 lets the last three parameters take their defaults.
            String largeImage2Url = ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, container.getDocument2(), ImageUrls.ImageSize.XSMALL, null, null, false, 28, null);
            ((DocumentImageView) findCachedView(R.id.explorerImage2)).loadImage(container.getDocument2(), largeImage2Url, ImageUrls.ImageSize.XSMALL.getWidth());
            DocumentImageView explorerImage2 = (DocumentImageView) findCachedView(R.id.explorerImage2);
            Intrinsics.checkNotNullExpressionValue(explorerImage2, "explorerImage2");
            explorerImage2.setVisibility(View.VISIBLE);
            ((DocumentImageView) findCachedView(R.id.explorerImage2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    callback.invoke(((DocumentImageView) findCachedView(R.id.explorerImage2)).getDocumentHandler());
                }
            });
        } else {
            DocumentImageView explorerImage2 = (DocumentImageView) findCachedView(R.id.explorerImage2);
            Intrinsics.checkNotNullExpressionValue(explorerImage2, "explorerImage2");
            explorerImage2.setVisibility(View.INVISIBLE);
        }

        ImageView play2 = (ImageView) findCachedView(R.id.play2);
        Intrinsics.checkNotNullExpressionValue(play2, "play2");
        Document document2 = container.getDocument2();
        // The badge shows only for a non-null video document; a missing document hides it just as
        // a non-video one does.
        play2.setVisibility(document2 != null && document2.getDocumentType() == DocumentType.VIDEO ? View.VISIBLE : View.INVISIBLE);

        if (container.getDocument3() != null) {
            String largeImage3Url = ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, container.getDocument3(), ImageUrls.ImageSize.XSMALL, null, null, false, 28, null);
            ((DocumentImageView) findCachedView(R.id.explorerImage3)).loadImage(container.getDocument3(), largeImage3Url, ImageUrls.ImageSize.XSMALL.getWidth());
            DocumentImageView explorerImage3 = (DocumentImageView) findCachedView(R.id.explorerImage3);
            Intrinsics.checkNotNullExpressionValue(explorerImage3, "explorerImage3");
            explorerImage3.setVisibility(View.VISIBLE);
            ((DocumentImageView) findCachedView(R.id.explorerImage3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    callback.invoke(((DocumentImageView) findCachedView(R.id.explorerImage3)).getDocumentHandler());
                }
            });
        } else {
            DocumentImageView explorerImage3 = (DocumentImageView) findCachedView(R.id.explorerImage3);
            Intrinsics.checkNotNullExpressionValue(explorerImage3, "explorerImage3");
            explorerImage3.setVisibility(View.INVISIBLE);
        }

        ImageView play3 = (ImageView) findCachedView(R.id.play3);
        Intrinsics.checkNotNullExpressionValue(play3, "play3");
        Document document3 = container.getDocument3();
        play3.setVisibility(document3 != null && document3.getDocumentType() == DocumentType.VIDEO ? View.VISIBLE : View.INVISIBLE);

    }

    public ExplorerItemHolder(View containerView) {
        super(containerView);
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        containerView2 = containerView;
        // getContainerView reads containerView2, so the assignment just above must come first, or
        // this call would run on a null view.
        Context context = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "containerView.context.resources");
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        Context context2 = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "containerView.context");
        // The tile takes 66% of the screen width less 16 dp. For example, with a screen 1080 px
        // wide and dpToPx returning 48, (1080 − 48) × 0.66 = 681.12, which rounds to 681 px.
        imageWidth = MathKt.roundToInt((double) (screenWidth - ViewUtils.dpToPx(context2, 16)) * 0.66);
    }

    @Override
    public DocumentItemView getDocumentItemView() {
        // Fails with an exception if the layout lacks explorerImage1, instead of returning null to
        // the base class.
        DocumentItemView explorerImage1 = (DocumentItemView) findCachedView(R.id.explorerImage1);
        Intrinsics.checkNotNullExpressionValue(explorerImage1, "explorerImage1");
        return explorerImage1;
    }

    @Override
    public View getContainerView() {
        return containerView2;
    }

    public View findCachedView(int key) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View findViewById = (View) _$_findViewCache.get(key);
        if (findViewById == null) {
            View containerView = getContainerView();
            // Without a container there is nothing to search, so null is returned and nothing is
            // cached.
            if (containerView == null) {
                return null;
            }
            findViewById = containerView.findViewById(key);
            _$_findViewCache.put(key, findViewById);
        }
        return findViewById;
    }
}
