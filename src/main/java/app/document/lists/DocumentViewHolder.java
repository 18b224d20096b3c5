package app.document.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ImageLoader;
import app.di.ImageRequest;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.common.models.Document;
import com.talberex.common.network.ImageUrls;

import p2.z_2;

import java.util.HashMap;

public final class DocumentViewHolder extends RecyclerView.ViewHolder implements af.a_2 {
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

      View cached = (View)this._$_findViewCache.get(id);
      View view = cached;
      if (cached == null) {
         view = this.a();
         if (view == null) {
            return null;
         }

         view = view.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   @Override
   public View a() {
      return this.containerView;
   }

   public final void bind(Document document) {
      String thumb = ImageUrls.getImageUrl$default(ImageUrls.INSTANCE, document, ImageUrls.ImageSize.XSMALL, null, null, false, 28, null);
      ImageRequest<Drawable> imageRequest = ImageLoader.with(this.a().getContext()).w(thumb);
      g2.i_2[] transformations = new g2.i_2[2];
      transformations[0] = new p2.i_2();
      Context context = this.a().getContext();
      int radius = ViewUtils.dpToPx(context, 4);
      transformations[1] = new z_2(radius);
      imageRequest.w1(transformations).U0(r2.d_2.n()).I0((ImageView)this._$_findCachedViewById(ViewIds.image));
      TextView title = (TextView)this._$_findCachedViewById(ViewIds.title);
      title.setText(document.getTitle());
   }
}
