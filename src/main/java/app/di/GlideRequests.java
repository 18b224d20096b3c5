/*
 * In Glide, asDrawable calls as(Drawable.class), and load goes through asDrawable. The casts below
 * hold because this class overrides as() so that it builds an ImageRequest every time.
 */
package app.di;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Glide's RequestManager whose requests are ImageRequests, as Glide's annotation processor would
 * generate it.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public <ResourceType> ImageRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // glide and context are protected fields inherited from RequestManager.
        return new ImageRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public ImageRequest<Drawable> asDrawable() {
        return (ImageRequest<Drawable>) super.asDrawable();
    }

    @Override
    @NonNull
    public ImageRequest<Drawable> load(@Nullable String string) {
        return (ImageRequest<Drawable>) super.load(string);
    }

    @Override
    @NonNull
    public ImageRequest<Drawable> load(@Nullable Object model) {
        return (ImageRequest<Drawable>) super.load(model);
    }
}
