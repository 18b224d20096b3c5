/*
 * Binds a document to a list row: a rounded, cross-faded thumbnail loaded through Glide, plus the
 * document's title. Child views are looked up through _$_findCachedViewById, which finds each id
 * in the container view once and keeps the result in a map created on first use.
 */
package app.document.lists;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideApp;
import app.di.ImageRequest;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.common.models.Document;
import com.talberex.common.network.ImageUrls;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.HashMap;

import kotlinx.android.extensions.LayoutContainer;

public final class DocumentViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   private HashMap _$_findViewCache;
   private final View containerView;

   public DocumentViewHolder(View containerView) {
      super(containerView);
      this.containerView = containerView;
   }

   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      // A miss covers both an id never seen and an id whose earlier lookup found nothing. A stored
      // null also reads back as null, so such ids are searched again on every call.
      View cached = (View)this._$_findViewCache.get(id);
      View view = cached;
      if (cached == null) {
         view = this.getContainerView();
         if (view == null) {
            return null;
         }

         view = view.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }

   public final void bind(Document document) {
      // Asks for the extra-small image size for the row thumbnail.
      String thumb = ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, document, ImageUrls.ImageSize.XSMALL, null, null, false, 28, null);
      ImageRequest<Drawable> imageRequest = GlideApp.with(this.getContainerView().getContext()).load(thumb);
      // Center-crop runs before rounding, so the 4 dp corners are cut on the already cropped
      // image.
      Transformation[] transformations = new Transformation[2];
      transformations[0] = new CenterCrop();
      Context context = this.getContainerView().getContext();
      int radius = ViewUtils.dpToPx(context, 4);
      transformations[1] = new RoundedCorners(radius);
      // Glide clears any earlier request on the same ImageView, so a recycled row does not keep
      // loading the previous document's image.
      imageRequest.transform(transformations).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView)this._$_findCachedViewById(ViewIds.image));
      TextView title = (TextView)this._$_findCachedViewById(ViewIds.title);
      title.setText(document.getTitle());
   }
}
