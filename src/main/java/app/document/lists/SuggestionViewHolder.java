/*
 * Binds one feed-style card: the document image sized to the screen width minus 16 dp, a circular
 * author avatar, the author name, an optional more icon, a video duration badge and a child-count
 * badge for lists. Each optional element is set to visible or gone on every bind, because a
 * recycled holder keeps the visibility left by its previous document. Tapping the card passes the
 * image view's DocumentHandler to the callback, and tapping the more icon passes the document to
 * onMoreClicked through a MoreClickListener. Child views come from a per-holder id cache.
 */
package app.document.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.document.detail.DocumentHandler;
import app.di.GlideExtensionsKt;
import app.di.ImageRequest;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.common.models.Document;
import com.talberex.common.models.DocumentType;
import com.talberex.common.network.ImageUrls;
import com.talberex.common.views.DocumentImageView;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;

public final class SuggestionViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private HashMap viewCache;
    private final View containerView;
    /**
     * Set once at construction from the display width. For example, on a 1080 px wide screen where
     * 16 dp is 48 px, it is 1032.
     */
    private int itemWidth;

    public SuggestionViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "containerView");
        this.containerView = view;
        Context context = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
        this.itemWidth = context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(getContainerView().getContext(), 16);
    }

    /**
     * Same lazy id cache as the playlist holder: a miss falls back to findViewById, and a null
     * result is looked up again next time.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View container = getContainerView();
            if (container == null) {
                return null;
            }
            view = container.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final void bind(Document document, boolean showMore, Function1<? super Document, Unit> onMoreClicked, Function1<? super DocumentHandler, Unit> callback) {
        Intrinsics.checkNotNullParameter(document, "document");
        Intrinsics.checkNotNullParameter(onMoreClicked, "onMoreClicked");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The MEDIUM image URL is requested for itemWidth, and the same width goes to loadImage,
        // so the requested size matches the view.
        String imageUrl = ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, document, this.itemWidth, ImageUrls.ImageSize.MEDIUM, null, false, 24, null);
        ((DocumentImageView) findCachedViewById(ViewIds.feedImage)).loadImage(document, imageUrl, this.itemWidth);
        // The author's XXSMALL avatar is cropped to a circle before being loaded into the author
        // image view.
        ImageRequest<Drawable> avatarRequest = GlideExtensionsKt.withContext(getContainerView().getContext()).load(ImageUrls.userImageUrl$default(ImageUrls.INSTANCE, document.getUser(), ImageUrls.ImageSize.XXSMALL, null, 4, null)).circleCrop();
        ImageView authorImage = (ImageView) findCachedViewById(ViewIds.feedAuthorImage);
        avatarRequest.into(authorImage);
        TextView textView = (TextView) findCachedViewById(ViewIds.feedAuthorName);
        Intrinsics.checkNotNullExpressionValue(textView, "feedAuthorName");
        textView.setText(document.getUser().getDisplayName());
        // When shown, a new MoreClickListener replaces the previous one, so a click reports the
        // document bound now. When hidden, the old listener stays, but the view is GONE and cannot
        // be clicked.
        if (showMore) {
            ImageView moreIcon = (ImageView) findCachedViewById(ViewIds.iconMore);
            Intrinsics.checkNotNullExpressionValue(moreIcon, "iconMore");
            // 0 is VISIBLE and 8 is GONE.
            moreIcon.setVisibility(0);
            ((ImageView) findCachedViewById(ViewIds.iconMore)).setOnClickListener(new MoreClickListener(onMoreClicked, document));
        } else {
            ImageView hiddenMoreIcon = (ImageView) findCachedViewById(ViewIds.iconMore);
            Intrinsics.checkNotNullExpressionValue(hiddenMoreIcon, "iconMore");
            hiddenMoreIcon.setVisibility(8);
        }
        if (document.getDocumentType() == DocumentType.VIDEO) {
            CharSequence duration = document.getDuration();
            // A video with a null or empty duration hides the badge instead of showing blank text.
            if (!(duration == null || duration.length() == 0)) {
                TextView durationText = (TextView) findCachedViewById(ViewIds.textVideoDuration);
                Intrinsics.checkNotNullExpressionValue(durationText, "textVideoDuration");
                durationText.setText(document.getDuration());
                TextView durationView = (TextView) findCachedViewById(ViewIds.textVideoDuration);
                Intrinsics.checkNotNullExpressionValue(durationView, "textVideoDuration");
                durationView.setVisibility(0);
            } else {
                TextView emptyDurationView = (TextView) findCachedViewById(ViewIds.textVideoDuration);
                Intrinsics.checkNotNullExpressionValue(emptyDurationView, "textVideoDuration");
                emptyDurationView.setVisibility(8);
            }
        } else {
            TextView hiddenDurationView = (TextView) findCachedViewById(ViewIds.textVideoDuration);
            Intrinsics.checkNotNullExpressionValue(hiddenDurationView, "textVideoDuration");
            hiddenDurationView.setVisibility(8);
        }
        if (document.getDocumentType() == DocumentType.LIST) {
            ImageView listImage = (ImageView) findCachedViewById(ViewIds.imageList);
            Intrinsics.checkNotNullExpressionValue(listImage, "imageList");
            listImage.setVisibility(0);
            TextView listText = (TextView) findCachedViewById(ViewIds.textList);
            Intrinsics.checkNotNullExpressionValue(listText, "textList");
            listText.setVisibility(0);
            TextView listCount = (TextView) findCachedViewById(ViewIds.textList);
            Intrinsics.checkNotNullExpressionValue(listCount, "textList");
            // The count is clamped to the range 1 to 99: 0 shows 1, 150 shows 99, and 42 shows 42.
            listCount.setText(String.valueOf(Math.min(99, Math.max(1, document.getChildCount()))));
        } else {
            ImageView hiddenListImage = (ImageView) findCachedViewById(ViewIds.imageList);
            Intrinsics.checkNotNullExpressionValue(hiddenListImage, "imageList");
            hiddenListImage.setVisibility(8);
            TextView hiddenListText = (TextView) findCachedViewById(ViewIds.textList);
            Intrinsics.checkNotNullExpressionValue(hiddenListText, "textList");
            hiddenListText.setVisibility(8);
        }
        // The listener is replaced on each bind, and it reads the handler from the image view at
        // click time, after loadImage above has run.
        getContainerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                callback.invoke(((DocumentImageView) SuggestionViewHolder.this.findCachedViewById(ViewIds.feedImage)).getDocumentHandler());
            }
        });
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }
}
