/*
 * Fills one document cell of a list with the document preview with rounded corners, the vote
 * count, the author's name and round avatar, and a duration label for videos. The adapter calls
 * bind with each document and a callback. bind looks up every child view by id inside the
 * container view, so the row layout must hold all of them. A click on the whole cell builds a
 * DocumentHandler for the document and passes it, wrapped in an ItemClick, to the callback through
 * VideoDocumentClickListener.
 */
package app.contest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.document.detail.DocumentHandler;
import app.support.ViewUtils;
import com.talberex.common.models.Document;
import com.talberex.common.models.DocumentType;
import com.talberex.common.network.ImageUrls;
import com.talberex.common.network.ImageUrls.ImageSize;
import com.talberex.common.views.DocumentImageView;
import com.talberex.common.views.RoundedCornersGradientTransformation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.android.extensions.LayoutContainer;
import app.di.ImageOptions;

public final class DocumentViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   private final View containerView;

   public DocumentViewHolder(View containerView) {
      super(containerView);
      this.containerView = containerView;
   }

   public final void bind(Document document, Function1<? super ItemClick, Unit> callback) {
      // The 4 dp corner radius is converted to pixels for the device, and the transformation is
      // set on the image view before loadImage is called.
      int value = ViewIds.documentImage;
      ((DocumentImageView)this.getContainerView().findViewById(value)).setBitmapTransformation(new RoundedCornersGradientTransformation(ViewUtils.dpToPixelSystem(4)));
      Object element = (DocumentImageView)this.getContainerView().findViewById(value);
      ImageUrls imageUrls = ImageUrls.INSTANCE;
      ImageSize size = ImageSize.SMALL;
      // SMALL serves both as the size of the preview URL and as the width passed to loadImage.
      String imageUrl = ImageUrls.imageUrlForDocument$default(imageUrls, document, size, null, null, false, 28, null);
      ((DocumentImageView)element).loadImage(document, imageUrl, size.getWidth());
      TextView textView = (TextView)this.getContainerView().findViewById(ViewIds.textNumberVote);
      textView.setText(String.valueOf(document.getNumberVotes()));
      textView = (TextView)this.getContainerView().findViewById(ViewIds.textNumberVote);
      Integer numberVotes = document.getNumberVotes();
      // Visibility is worked out in three steps. A null count becomes 0, a count above 0 becomes
      // the flag 1, and the flag picks VISIBLE (0) or GONE (8). For example 3 votes show the
      // count, while 0 or null hide it, so the "null" text that String.valueOf writes for a
      // missing count is hidden.
      byte visible = 0;
      if (numberVotes != null) {
         value = numberVotes;
      } else {
         value = 0;
      }

      if (value > 0) {
         value = 1;
      } else {
         value = 0;
      }

      if (value != 0) {
         value = visible;
      } else {
         value = 8;
      }

      textView.setVisibility(value);
      TextView authorName = (TextView)this.getContainerView().findViewById(ViewIds.authorName);
      authorName.setText(document.getUser().getDisplayName());
      GlideExtensionsKt.withView(this.getContainerView())
              .load(ImageUrls.userImageUrl$default(imageUrls, document.getUser(), ImageSize.XSMALL, null, 4, null))
              .circleCrop()
              .apply(ImageOptions.circleOptions())
              .into((ImageView)this.getContainerView().findViewById(ViewIds.authorImage));
      // The duration label is shown only for a video that has a duration. Otherwise it is set back
      // to GONE, so a recycled holder does not keep an earlier video's label.
      if (document.getDocumentType() == DocumentType.VIDEO && document.getDuration() != null) {
         textView = (TextView)this.getContainerView().findViewById(ViewIds.textVideoDuration);
         textView.setText(document.getDuration());
         textView = (TextView)this.getContainerView().findViewById(ViewIds.textVideoDuration);
         textView.setVisibility(0);
      } else {
         textView = (TextView)this.getContainerView().findViewById(ViewIds.textVideoDuration);
         textView.setVisibility(8);
      }

      // The handler gets the same SMALL image URL as the preview, built again with the same
      // arguments. Setting the listener on each bind replaces the one left from the document this
      // holder showed before.
      element = new DocumentHandler(document, ImageUrls.imageUrlForDocument$default(imageUrls, document, size, null, null, false, 28, null), null);
      this.getContainerView().setOnClickListener(new VideoDocumentClickListener(callback, (DocumentHandler)element));
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }
}
