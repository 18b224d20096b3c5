/*
 * Holds one playlist row. bindDocument loads the document's small image into the row's image view,
 * applying center crop and then rounded corners, and sets the title text. Child views are looked
 * up by id once and kept in a per-holder map, so rebinding a recycled holder skips findViewById.
 */
package app.document.lists;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlinx.android.extensions.LayoutContainer;

import app.di.GlideExtensionsKt;
import app.di.ImageRequest;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.common.models.Document;
import com.talberex.common.network.ImageUrls;

import com.bumptech.glide.load.Transformation;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PlaylistItemViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private HashMap viewCache;
    private final View containerView;

    public PlaylistItemViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "containerView");
        this.containerView = view;
    }

    /**
     * Creates the cache on first use; on a miss it calls findViewById on the container and stores
     * the result. A null result is stored too, but a later call treats it as another miss and
     * looks it up again.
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

    public final void bindDocument(Document document) {
        Intrinsics.checkNotNullParameter(document, "document");
        // Starts a Glide load of the document's SMALL image URL, using the container's context.
        ImageRequest<Drawable> request = GlideExtensionsKt.withContext(getContainerView().getContext()).load(ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, document, ImageUrls.ImageSize.SMALL, null, null, false, 28, null));
        // Transformations run in array order: the image is first cropped to the view's bounds and
        // then has its corners rounded, so the rounding applies to the cropped image.
        Transformation[] transformations = new Transformation[2];
        transformations[0] = new CenterCrop();
        Context context = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
        // The corner radius is 4 dp, converted to pixels for this device's display.
        int pixels = ViewUtils.dpToPx(context, 4);
        transformations[1] = new RoundedCorners(pixels);
        request.transform(transformations).into((ImageView) findCachedViewById(ViewIds.imageList));
        // The title is set after the image load has been started; the load itself completes
        // asynchronously.
        TextView textView = (TextView) findCachedViewById(ViewIds.titleList);
        Intrinsics.checkNotNullExpressionValue(textView, "titleList");
        textView.setText(document.getTitle());
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }
}
