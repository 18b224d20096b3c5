/*
 * Binds a location row: a static map image, a pin over it and the location name. The pin is hidden
 * at the start of each bind and shown only once Glide reports the map image ready. If the image
 * fails to load, the pin stays hidden. A tap passes the map image view back through the callback.
 */
package app.document.detail;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideExtensionsKt;
import app.document.lists.ItemOptions;
import app.ui.binding.ItemDocumentMapBinding;

import com.bumptech.glide.load.DataSource;
import com.talberex.common.models.Document;

import kotlin.Unit;

import com.bumptech.glide.load.engine.GlideException;

import kotlin.jvm.functions.Function1;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

public final class DocumentMapViewHolder extends RecyclerView.ViewHolder {

  private final ItemDocumentMapBinding binding;

  public DocumentMapViewHolder(ItemDocumentMapBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public final void bind(Document document, Function1<? super ItemOptions, Unit> callback) {
    final ItemDocumentMapBinding binding = this.binding;
    // INVISIBLE rather than GONE keeps the pin's layout space while the map loads.
    binding.pinMap.setVisibility(View.INVISIBLE);

    GlideExtensionsKt.withContext(binding.getRoot().getContext())
        .load(document.getStaticMap())
        .transform(new CenterCrop())
        .transition(DrawableTransitionOptions.withCrossFade())
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false in both callbacks lets Glide go on and put the result or the error
            // into the target as usual.
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            binding.pinMap.setVisibility(View.VISIBLE);
            return false;
          }
        })
        .into(binding.documentImageMap);

    binding.documentTextLocalisationCity.setText(document.getLocationName());

    // The tap fills only the eighth ItemOptions slot, with the map ImageView itself.
    binding.getRoot().setOnClickListener(
        v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, binding.documentImageMap, null, null, null, null, null, null, null, null, null))
    );
  }
}
