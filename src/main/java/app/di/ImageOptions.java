package app.di;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The request and transition options the image loads share.
 */
public final class ImageOptions {
    private ImageOptions() {
    }

    /**
     * Crops the image to a circle.
     */
    @NonNull
    public static RequestOptions circleOptions() {
        return RequestOptions.circleCropTransform();
    }

    /**
     * Cross-fades the loaded image in.
     */
    @NonNull
    public static DrawableTransitionOptions defaultOptions() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
