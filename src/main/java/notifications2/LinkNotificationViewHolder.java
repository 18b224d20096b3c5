/*
 * Binds a link notification after the shared base binding. When the notification has a user, the
 * row shows the message text, a row click reports the link through LinkClickListener, and the
 * document thumbnail is hidden. Child views are found once per id and cached.
 */
package notifications2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.di.ViewIds;

import com.talberex.common.models.Notification;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class LinkNotificationViewHolder extends NotificationViewHolder {
    private HashMap viewCache;
    private final View containerView;

    public LinkNotificationViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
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

        // Without a user, the message text and the row click are left as any earlier bind of this
        // holder set them.
        if (notification.getUser() != null) {
            TextView notificationText = (TextView) this.findChildViewById(ViewIds.notificationText);
            notificationText.setText(notification.getMessage());
            this.getContainerView().setOnClickListener(new LinkClickListener(callback, notification));
            ImageView notificationMedia = (ImageView) this.findChildViewById(ViewIds.notificationMedia);
            // 8 is View.GONE, so for link rows the thumbnail area takes up no space at all.
            notificationMedia.setVisibility(8);
        }
    }
}
