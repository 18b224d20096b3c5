/*
 * Click handler for link notifications. When clicked, it sends the callback a target that carries
 * the notification's link and id, both read from the notification at click time.
 */
package notifications2;

import android.view.View;

import com.talberex.common.models.Notification;

import kotlin.jvm.functions.Function1;

final class LinkClickListener implements android.view.View.OnClickListener {
    final Function1 callback;
    final Notification notification;

    LinkClickListener(Function1 function1, Notification notification) {
        this.callback = function1;
        this.notification = notification;
    }

    @Override
    public final void onClick(View view) {
        callback.invoke(new NotificationTarget(null, this.notification.getLink(), null, null, notification.getId()));
    }
}
