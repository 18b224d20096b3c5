/*
 * Binds a notification announcing that a document was accepted. The shared base binding runs
 * first. Then, when the notification has a document and the holder was given a user id, the row
 * gets its own avatar, a message built from a string resource with the document title highlighted,
 * and a row click that reports the document handler the base bind created. Child views are found
 * once per id and kept for later binds.
 */
package notifications2;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.R;
import com.talberex.common.models.Notification;
import com.talberex.common.models.User;
import com.talberex.common.network.ImageUrls;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class AcceptedNotificationViewHolder extends NotificationViewHolder {
    /**
     * Map from view id to child view, created on the first lookup and reused across binds of this
     * holder.
     */
    private HashMap viewCache;

    private final View containerView;
    /**
     * Fallback avatar owner for notifications that carry no user; if it is null, the
     * accepted-specific binding is skipped entirely.
     */
    private final String userId;

    public AcceptedNotificationViewHolder(View containerView, String userId) {
        super(containerView);
        this.containerView = containerView;
        this.userId = userId;
    }

    @Override
    public View findChildViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view1 = this.getContainerView();
            if (view1 == null) {
                return null;
            }

            view = view1.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void bind(Notification notification, Function1<? super NotificationTarget, Unit> callback) {
        super.bind(notification, callback);
        // Both checks are needed: the document supplies the title and the handler, and the user id
        // is the avatar fallback.
        if (notification.getDocument() != null && userId != null) {

            // The notification's own user wins when present, so the holder's id is used only for
            // notifications without a user.
            String imageUserId = userId;
            if (notification.getUser() != null)
                imageUserId = notification.getUser().getId();

            // The avatar URL is built from a User that holds only the id, so the image depends on
            // nothing but that id. It replaces the avatar the base bind may already have loaded.
            GlideExtensionsKt.withContext(getContext()).load(ImageUrls.userImageUrl$default(ImageUrls.INSTANCE,
                    new User(imageUserId, null, null, null, null, null, null, null, 0, 0, 0, 0, null,
                            null, null, null, 0, 0, 0, 0, null, null, new java.util.LinkedHashMap(), null, null),
                            ImageUrls.ImageSize.XSMALL, null, 4, null))
                    .circleCrop()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into((ImageView) this.findChildViewById(ViewIds.notificationUserPicture));

            TextView notificationText = (TextView) this.findChildViewById(ViewIds.notificationText);
            String textFormat = getContext().getString(R.string.notification_message_accepted);
            // The title fills the format's placeholder, and the same title string is then
            // highlighted wherever it appears in the finished message.
            String textMessage = String.format(textFormat, notification.getDocument().getTitle());
            SpannableString spannableTitle = new SpannableString(textMessage);
            ViewUtils.highlight(spannableTitle, notification.getDocument().getTitle());
            notificationText.setText(spannableTitle);

            // getDocumentHandler is read at click time and returns the handler that the base bind
            // set for this document.
            getContainerView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    callback.invoke(new NotificationTarget(null, null, getDocumentHandler(), null, notification.getId()));
                }
            });
        }
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }
}
