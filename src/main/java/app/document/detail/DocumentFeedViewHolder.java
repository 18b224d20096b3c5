/*
 * Binds a feed card for the first document of a DocumentDetailContainer: the main image, the
 * author's avatar and name, the title, an optional video duration and an optional list badge.
 * Views are looked up by id through findCachedView, which fills a per-holder map the first time
 * each id is asked for. The image width is worked out once in the constructor and used both to
 * build the image URL and to load the image. Tapping the card hands the callback the
 * DocumentHandler that the image view holds at tap time.
 */
package app.document.detail;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.common.models.DocumentType;
import com.talberex.common.network.ImageUrls;
import com.talberex.common.views.DocumentImageView;

import kotlin.Unit;

import java.util.HashMap;

import kotlinx.android.extensions.LayoutContainer;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentFeedViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {

  private HashMap viewCache;

  private final View containerView;
  /**
   * Screen width in pixels minus 16 dp. For example, on a 1080-pixel-wide screen where 16 dp is 42
   * px, this is 1038.
   */
  private int imageWidth;

  public DocumentFeedViewHolder(View containerView) {
    super(containerView);
    this.containerView = containerView;

    int i = getContainerView().getContext().getResources().getDisplayMetrics().widthPixels;
    Context context = this.getContainerView().getContext();
    Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
    this.imageWidth = i - ViewUtils
        .dpToPx(context, 16);
  }

  @Override
  public View getContainerView() {
    return this.containerView;
  }

  /**
   * Lazily creates the map and stores whatever findViewById returns. A stored null gives null from
   * get, so that id is searched again on the next call. A null container returns null without
   * caching anything.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      View container = this.getContainerView();
      if (container == null) {
        return null;
      }

      view = container.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public final void bind(DocumentDetailContainer detail, Function1<? super DocumentHandler, Unit> callback) {
    // A null detail returns at once and leaves the views showing the previous bind's content.
    if (detail == null) return;

    // The URL is requested for the computed width at LARGE size, and loadImage gets the same
    // width, so the request and the view agree on size.
    String imageUrl = ImageUrls.imageUrlForDocument$default(
        ImageUrls.INSTANCE,
        detail.getFirstDocument(),
        this.imageWidth,
        ImageUrls.ImageSize.LARGE,
        null,
        false,
        24,
        null
    );
    ((DocumentImageView)this.findCachedView(ViewIds.feedImage))
        .loadImage(
            detail.getFirstDocument(),
            imageUrl,
            this.imageWidth
        );

    // The author's avatar is loaded at XXSMALL size and cross-faded. Unlike the comment row, it is
    // not cropped.
    GlideExtensionsKt.withContext(this.getContainerView().getContext())
        .load(
            ImageUrls.userImageUrl$default(
                ImageUrls.INSTANCE,
                detail.getFirstDocument().getUser(),
                ImageUrls.ImageSize.XXSMALL,
                null,
                4,
                null
            )
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into((ImageView)this.findCachedView(ViewIds.feedAuthorAvatar));

    // These checks throw a NullPointerException if the layout lacks the id, instead of failing
    // later on setText.
    TextView feedAuthorName = (TextView)this.findCachedView(ViewIds.feedAuthorName);
    Intrinsics.checkNotNullExpressionValue(feedAuthorName, "feedAuthorName");
    feedAuthorName.setText(detail.getFirstDocument().getUser().getDisplayName());

    TextView feedTitle = (TextView)this.findCachedView(ViewIds.feedTitle);
    Intrinsics.checkNotNullExpressionValue(feedTitle, "feedTitle");
    feedTitle.setVisibility(View.VISIBLE);

    TextView feedTitle2 = (TextView)this.findCachedView(ViewIds.feedTitle);
    Intrinsics.checkNotNullExpressionValue(feedTitle2, "feedTitle");
    feedTitle2.setText(detail.getFirstDocument().getTitle());

    TextView background;
    // The duration shows only for a VIDEO whose duration string is neither null nor empty. Every
    // other case hides it, so a recycled card does not keep a stale value.
    if (detail.getFirstDocument().getDocumentType() == DocumentType.VIDEO && !(detail.getFirstDocument().getDuration() == null || detail.getFirstDocument().getDuration().length() == 0)) {
      background = (TextView)this.findCachedView(ViewIds.textVideoDuration);
      Intrinsics.checkNotNullExpressionValue(background, "textVideoDuration");
      background.setText(detail.getFirstDocument().getDuration());
      background = (TextView)this.findCachedView(ViewIds.textVideoDuration);
      Intrinsics.checkNotNullExpressionValue(background, "textVideoDuration");
      background.setVisibility(View.VISIBLE);
    } else {
      background = (TextView)this.findCachedView(ViewIds.textVideoDuration);
      Intrinsics.checkNotNullExpressionValue(background, "textVideoDuration");
      background.setVisibility(View.GONE);
    }

    if (detail.getFirstDocument().getDocumentType() == DocumentType.LIST) {
      ImageView imageList = (ImageView)this.findCachedView(ViewIds.imageList);
      Intrinsics.checkNotNullExpressionValue(imageList, "imageList");
      imageList.setVisibility(View.VISIBLE);

      TextView textList = (TextView)this.findCachedView(ViewIds.textList);
      Intrinsics.checkNotNullExpressionValue(textList, "textList");
      textList.setVisibility(View.VISIBLE);

      // Clamps the child count to 1..99. For example, 0 shows "1", 5 shows "5" and 150 shows "99".
      int itemCount = Math.min(99, Math.max(1, detail.getFirstDocument().getChildCount()));

      TextView textList2 = (TextView)this.findCachedView(ViewIds.textList);
      Intrinsics.checkNotNullExpressionValue(textList2, "textList");
      textList2.setText(String.valueOf(itemCount));
    } else {
      ImageView imageList = (ImageView)this.findCachedView(ViewIds.imageList);
      Intrinsics.checkNotNullExpressionValue(imageList, "imageList");
      imageList.setVisibility(View.GONE);

      TextView textList = (TextView)this.findCachedView(ViewIds.textList);
      Intrinsics.checkNotNullExpressionValue(textList, "textList");
      textList.setVisibility(View.GONE);
    }

    // The handler is read from the image view when the card is tapped, not when it is bound.
    this.getContainerView()
        .setOnClickListener(
            new View.OnClickListener() {

              @Override
              public final void onClick(View it) {
                callback.invoke(((DocumentImageView)findCachedView(ViewIds.feedImage)).getDocumentHandler());
              }
            }
        );
  }
}
