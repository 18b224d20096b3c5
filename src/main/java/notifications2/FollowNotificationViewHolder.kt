/*
 * Binds a notification row for a follow event. When the notification has a user, it shows a
 * formatted message with the display name highlighted, hides the media image, and makes a row tap
 * send a NotificationTarget whose profile link carries the row image for a shared transition. With
 * no user, only the base binding applies.
 */
package notifications2

import android.text.SpannableString
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talberex.R
import com.talberex.common.models.Notification
import app.di.ViewIds
import app.document.detail.ProfileHandler
import app.support.ViewUtils

class FollowNotificationViewHolder(override val containerView: View) : NotificationViewHolder(containerView) {

    override fun findChildViewById(id: Int): View? = containerView.findViewById(id)

    override fun bind(notification: Notification, callback: (NotificationTarget) -> Unit) {
        // The base class binding runs first, so the fields below overwrite whatever it set.
        super.bind(notification, callback)

        if (notification.user != null) {

            val notificationText = containerView.findViewById<TextView>(ViewIds.notificationText)
            // The display name is substituted into the format placeholder of the string resource.
            val message = context.getString(R.string.notification_message_follow).format(notification.user!!.displayName)
            val spannableString = SpannableString(message)
            ViewUtils.highlight(spannableString, notification.user!!.displayName)
            notificationText.text = spannableString

            containerView.setOnClickListener {
                // The user is read when the row is tapped, not when it is bound; the image view is
                // paired with the name "transition_image".
                val profileHandler = ProfileHandler(notification.user!!.id, notification.user!!.name, listOf(Pair(containerView.findViewById<ImageView>(ViewIds.notificationImage) as View, "transition_image")))
                callback.invoke(NotificationTarget(notificationId = notification.id, profileLink = profileHandler))
            }

            containerView.findViewById<ImageView>(ViewIds.notificationMedia).visibility = View.GONE
        }
    }
}
