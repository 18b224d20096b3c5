/*
 * Fills one document cell that also shows the document's processing state. bind loads the rounded
 * SMALL preview and shows the vote count only when it is above zero. It then runs three checks on
 * getDocumentStatus that set the spinning loader, the comment icon and the overlay mask. All three
 * checks share the mask, and for each status exactly one of them decides whether the mask is shown
 * and with which color and icon. A click on the cell hands a DocumentHandler, wrapped in an
 * ItemClick, to the callback through StatusDocumentClickListener.
 */
package app.contest;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;
import app.document.detail.DocumentHandler;
import app.support.ViewUtils;
import com.talberex.R;
import com.talberex.common.models.Document;
import com.talberex.common.models.DocumentStatus;
import com.talberex.common.network.ImageUrls;
import com.talberex.common.network.ImageUrls.ImageSize;
import com.talberex.common.views.DocumentImageView;
import com.talberex.common.views.RoundedCornersGradientTransformation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.android.extensions.LayoutContainer;

public final class StatusDocumentViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   private final View containerView;

   public StatusDocumentViewHolder(View containerView) {
      super(containerView);
      this.containerView = containerView;
   }

   public final void bind(Document document, String text, Function1<? super ItemClick, Unit> callback) {
      // The 4 dp corner radius is converted to pixels for the device before the transformation is
      // set on the image view.
      int value = ViewIds.documentImage;
      ((DocumentImageView)this.getContainerView().findViewById(value)).setBitmapTransformation(new RoundedCornersGradientTransformation(ViewUtils.dpToPixelSystem(4)));
      DocumentImageView documentImage = (DocumentImageView)this.getContainerView().findViewById(value);
      ImageUrls imageUrls = ImageUrls.INSTANCE;
      ImageSize size = ImageSize.SMALL;
      String imageUrl = ImageUrls.imageUrlForDocument$default(imageUrls, document, size, null, null, false, 28, null);
      documentImage.loadImage(document, imageUrl, size.getWidth());
      TextView textNumberVote = (TextView)this.getContainerView().findViewById(ViewIds.textNumberVote);
      textNumberVote.setText(String.valueOf(document.getNumberVotes()));
      textNumberVote = (TextView)this.getContainerView().findViewById(ViewIds.textNumberVote);
      Integer numberVotes = document.getNumberVotes();
      // hasVotes is 1 only for a count above 0, and a null count counts as 0. So 5 votes give
      // VISIBLE (0), while 0 or null give GONE (8), which hides the "null" text that
      // String.valueOf writes for a missing count.
      byte hasVotes;
      if (numberVotes != null) {
         value = numberVotes;
      } else {
         value = 0;
      }

      if (value > 0) {
         hasVotes = 1;
      } else {
         hasVotes = 0;
      }

      if (hasVotes != 0) {
         value = 0;
      } else {
         value = 8;
      }

      textNumberVote.setVisibility(value);
      // Spinning loader over a dark mask while the document is still being handled
      if (document.getDocumentStatus() != DocumentStatus.ANALYZE && document.getDocumentStatus() != DocumentStatus.PROCESSED && document.getDocumentStatus() != DocumentStatus.POSTED) {
         // Any status outside ANALYZE, PROCESSED and POSTED hides the loader, so a recycled view
         // does not keep it from an earlier document.
         ImageView loader = (ImageView)this.getContainerView().findViewById(ViewIds.loader);
         loader.setVisibility(8);
      } else {
         ImageView loader = (ImageView)this.getContainerView().findViewById(ViewIds.loader);
         loader.setVisibility(0);
         // The rotation is a full turn around the view's own centre (pivot type 1 with 0.5 and
         // 0.5). It lasts 2000 ms and repeats without end (-1).
         RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
         animation.setDuration(2000L);
         animation.setRepeatCount(-1);
         ((ImageView)this.getContainerView().findViewById(ViewIds.loader)).startAnimation(animation);
         // The mask gets the black_40 color, and its drawable is cleared to remove any error icon
         // set by an earlier bind.
         ImageView mask = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         mask.setVisibility(0);
         ImageView maskBackground = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         Context context = this.getContainerView().getContext();
         maskBackground.setBackgroundColor(context.getResources().getColor(R.color.black_40));
         ((ImageView)this.getContainerView().findViewById(ViewIds.mask)).setImageDrawable(null);
      }

      // EDITED shows the comment icon and the same black_40 mask with no icon. The check above has
      // already hidden the loader, because EDITED is not one of its three statuses.
      if (document.getDocumentStatus() == DocumentStatus.EDITED) {
         ImageView comment = (ImageView)this.getContainerView().findViewById(ViewIds.comment);
         comment.setVisibility(0);
         ImageView mask = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         mask.setVisibility(0);
         ImageView maskBackground = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         Context context = this.getContainerView().getContext();
         maskBackground.setBackgroundColor(context.getResources().getColor(R.color.black_40));
         ((ImageView)this.getContainerView().findViewById(ViewIds.mask)).setImageDrawable(null);
      } else {
         ImageView comment = (ImageView)this.getContainerView().findViewById(ViewIds.comment);
         comment.setVisibility(8);
      }

      // REJECTED and ERROR get the cherry_40 mask with the ic_error drawable. Any status that is
      // neither loading nor EDITED hides the mask, so a recycled view does not show an overlay
      // left from before. For example, REJECTED hides the loader and the comment icon in the first
      // two checks, and only this branch shows the mask.
      if (document.getDocumentStatus() != DocumentStatus.REJECTED && document.getDocumentStatus() != DocumentStatus.ERROR) {
         if (document.getDocumentStatus() != DocumentStatus.ANALYZE && document.getDocumentStatus() != DocumentStatus.PROCESSED && document.getDocumentStatus() != DocumentStatus.POSTED && document.getDocumentStatus() != DocumentStatus.EDITED) {
            ImageView mask = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
            mask.setVisibility(8);
         }
      } else {
         ImageView mask = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         mask.setVisibility(0);
         ImageView maskBackground = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         Context context = this.getContainerView().getContext();
         maskBackground.setBackgroundColor(context.getResources().getColor(R.color.cherry_40));
         ImageView maskImage = (ImageView)this.getContainerView().findViewById(ViewIds.mask);
         Context maskContext = this.getContainerView().getContext();
         maskImage.setImageDrawable(maskContext.getResources().getDrawable(R.drawable.ic_error));
      }

      // The handler gets the SMALL preview URL, built again with the same arguments used for the
      // image above.
      DocumentHandler handler = new DocumentHandler(document, ImageUrls.imageUrlForDocument$default(imageUrls, document, size, null, null, false, 28, null), null);
      this.getContainerView().setOnClickListener(new StatusDocumentClickListener(callback, handler));
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }
}
