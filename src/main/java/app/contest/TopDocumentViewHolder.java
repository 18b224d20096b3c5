/*
 * Fills one cell for a top-ranked document with a LARGE rounded preview, the title, the author's
 * name and round XSMALL avatar loaded through Glide, and a medal chosen by rank. Each bind looks
 * up the child views by id inside the container view. A click on the cell sends a DocumentHandler,
 * wrapped in an ItemClick, to the callback through TopDocumentClickListener.
 */
package app.contest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.document.detail.DocumentHandler;
import app.support.ViewUtils;
import com.talberex.common.models.Document;
import com.talberex.common.network.ImageUrls;
import com.talberex.common.network.ImageUrls.ImageSize;
import com.talberex.common.views.DocumentImageView;
import com.talberex.common.views.RoundedCornersGradientTransformation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.android.extensions.LayoutContainer;
import app.di.ImageOptions;

public final class TopDocumentViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   private final View containerView;

   public TopDocumentViewHolder(View containerView) {
      super(containerView);
      this.containerView = containerView;
   }

   public final void bind(Document document, int rank, Function1<? super ItemClick, Unit> callback) {
      int documentImageId = ViewIds.documentImage;
      ((DocumentImageView)this.getContainerView().findViewById(documentImageId)).setBitmapTransformation(new RoundedCornersGradientTransformation(ViewUtils.dpToPixelSystem(4)));
      DocumentImageView documentImage = (DocumentImageView)this.getContainerView().findViewById(documentImageId);
      ImageUrls imageUrls = ImageUrls.INSTANCE;
      // LARGE serves both as the size of the preview URL and as the width passed to loadImage.
      ImageSize size = ImageSize.LARGE;
      documentImage.loadImage(document, ImageUrls.imageUrlForDocument$default(imageUrls, document, size, null, null, false, 28, null), size.getWidth());
      TextView authorName = (TextView)this.getContainerView().findViewById(ViewIds.authorName);
      authorName.setText(document.getUser().getDisplayName());
      // The avatar comes from the user's XSMALL image URL. It is cropped to a circle, the shared
      // circle options are applied, and it is loaded into the authorImage view.
      GlideExtensionsKt.withView(this.getContainerView())
              .load(ImageUrls.userImageUrl$default(imageUrls, document.getUser(), ImageSize.XSMALL, null, 4, null))
              .circleCrop()
              .apply(ImageOptions.circleOptions())
              .into((ImageView)this.getContainerView().findViewById(ViewIds.authorImage));
      TextView title = (TextView)this.getContainerView().findViewById(ViewIds.title);
      title.setText(document.getTitle());
      ImageView imageMedal = (ImageView)this.getContainerView().findViewById(ViewIds.imageMedal);
      // The medal is made visible first, so a recycled holder that hid it for a lower rank shows
      // it again. Afterwards only ranks of 3 and above hide it.
      imageMedal.setVisibility(0);
      // Medal for the first three ranks, hidden for every other rank
      if (rank != 0) {
         // rank counts from 0, so ranks 0, 1 and 2 each get their own drawable. For example, rank
         // 3 fails all three checks, reaches the innermost branch and hides the medal.
         if (rank != 1) {
            if (rank != 2) {
               ((ImageView)this.getContainerView().findViewById(ViewIds.imageMedal)).setVisibility(8);
            } else {
               ((ImageView)this.getContainerView().findViewById(ViewIds.imageMedal)).setImageDrawable(ContextCompat.getDrawable(this.getContainerView().getContext(), 2131231224));
            }
         } else {
            ((ImageView)this.getContainerView().findViewById(ViewIds.imageMedal)).setImageDrawable(ContextCompat.getDrawable(this.getContainerView().getContext(), 2131231223));
         }
      } else {
         ((ImageView)this.getContainerView().findViewById(ViewIds.imageMedal)).setImageDrawable(ContextCompat.getDrawable(this.getContainerView().getContext(), 2131231225));
      }

      // The handler is built with the SMALL image URL, not the LARGE one used for the preview
      // shown in this cell.
      DocumentHandler handler = new DocumentHandler(document, ImageUrls.imageUrlForDocument$default(imageUrls, document, ImageSize.SMALL, null, null, false, 28, null), null);
      this.getContainerView().setOnClickListener(new TopDocumentClickListener(callback, handler));
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }
}
