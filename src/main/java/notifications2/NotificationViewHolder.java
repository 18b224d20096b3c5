/*
 * Base holder for notification rows. Its bind applies what every notification type shares:
 * highlighting when unviewed, the user avatar, the document thumbnail with its click handler, and
 * the relative date. Subclasses call it first and then add their own text and clicks. Subclasses
 * supply the container view and the child-view lookup. The document handler made here is kept in a
 * field so that subclass listeners can read it when clicked.
 */
package notifications2;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.document.detail.DocumentHandler;
import app.support.FormatUtils;
import app.support.ViewUtils;

import com.talberex.R;
import com.talberex.common.models.Notification;
import com.talberex.common.network.ImageUrls;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.android.extensions.LayoutContainer;

import java.util.Date;
import java.util.List;

public abstract class NotificationViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    /**
     * The lambda calls getContainerView, and subclasses assign that field only after this
     * constructor returns. The Context must therefore be resolved lazily, never inside the
     * constructor.
     */
    private final Lazy<Context> context$delegate;
    /**
     * Handler for the bound document, or null when the notification has none. It is replaced on
     * every bind.
     */
    public DocumentHandler documentHandler;

    @Override
    public abstract View getContainerView();

    public NotificationViewHolder(View itemView) {
        super(itemView);
        this.context$delegate = LazyKt.lazy(new Function0<Context>() {
            @Override
            public Context invoke() {
                return getContainerView().getContext();
            }
        });
    }

    public abstract View findChildViewById(int i);

    public void bind(Notification notification, Function1<? super NotificationTarget, Unit> callback) {
        // An unviewed notification gets the selected background, and the callback runs right away
        // during bind with a target holding only the notification id. A viewed one has its
        // background cleared, so a reused row loses an old highlight.
        if (!notification.getView()) {
            this.getContainerView().setBackground(ResourcesCompat.getDrawable(this.getContext()
                    .getResources(), R.drawable.button_selected, null));
            callback.invoke((new NotificationTarget(null, null, null, null, notification.getId())));
        } else {
            this.getContainerView().setBackground(null);
        }

        if (notification.getUser() != null) {
            GlideExtensionsKt.withContext(getContext()).load(ImageUrls.userImageUrl$default(ImageUrls.INSTANCE, notification.getUser(), ImageUrls.ImageSize.XSMALL, null, 4, null)).circleCrop().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into((ImageView) this.findChildViewById(ViewIds.notificationUserPicture));
        }

        if (notification.getDocument() != null) {
            // The thumbnail URL is sized for 50 dp converted to pixels for this screen. The same
            // URL is later given to the DocumentHandler.
            String url = ImageUrls.imageUrlForDocument$default(ImageUrls.INSTANCE, notification.getDocument(), ViewUtils.dpToPx(this.getContext(), 50), null, null, false, 28, null);

            // Center crop runs before rounding the corners by 4 dp, so the rounded corners sit on
            // the cropped square.
            GlideExtensionsKt.withContext(this.getContext()).load(url).transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(ViewUtils.dpToPx(this.getContainerView().getContext(), 4))}).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into((ImageView) this.findChildViewById(ViewIds.notificationMedia));

            this.documentHandler = new DocumentHandler(notification.getDocument(), url, 1.0);

            List<Pair<View, String>> sharedElements = this.getDocumentHandler().getSharedElements();
            ImageView notificationMedia = (ImageView) this.findChildViewById(ViewIds.notificationMedia);
            // The thumbnail is registered as a shared element named "picture_transition" on the
            // new handler's list.
            sharedElements.add(new Pair(notificationMedia, "picture_transition"));
            ((ImageView) this.findChildViewById(ViewIds.notificationMedia)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    callback.invoke((new NotificationTarget(null, null, getDocumentHandler(), null, notification.getId())));
                }
            });
        } else {
            // With no document, the pending load is cancelled and the image, the listener and the
            // handler are cleared. This stops a reused row from showing or opening a previous
            // document.
            ImageView notificationMedia = (ImageView) this.findChildViewById(ViewIds.notificationMedia);
            com.bumptech.glide.Glide.with(this.getContext()).clear(notificationMedia);
            notificationMedia.setImageDrawable(null);
            notificationMedia.setOnClickListener(null);
            this.documentHandler = null;
        }

        // When there is no date, the empty text keeps a reused row from showing a stale date.
        Date date = notification.getDate(notification.getDate());
        if (date != null) {
            TextView notificationDate = (TextView) this.findChildViewById(ViewIds.notificationDate);
            notificationDate.setText(FormatUtils.INSTANCE.formatRelativeTime(this.getContext(), date, true));
        } else {
            ((TextView) this.findChildViewById(ViewIds.notificationDate)).setText("");
        }
    }

    /**
     * The first call triggers the lazy lookup through the container view, and later calls return
     * the same Context.
     */
    public final Context getContext() {
        return this.context$delegate.getValue();
    }

    public final DocumentHandler getDocumentHandler() {
        return this.documentHandler;
    }
}
