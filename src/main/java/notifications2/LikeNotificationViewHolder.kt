/*
 * Binds a like notification into its row after the base binding. Only when the notification has
 * both a user and a document does it fill in the message text and make the whole row clickable.
 * The click builds a ProfileHandler for the liking user, with the row image as a shared element,
 * and passes it to the callback inside a NotificationTarget.
 */
package notifications2

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.di.ViewIds
import app.document.detail.ProfileHandler
import app.support.ViewUtils
import com.talberex.R
import com.talberex.common.models.Notification

internal class LikeNotificationViewHolder(override val containerView: View) : NotificationViewHolder(containerView) {
    override fun findChildViewById(id: Int): View? = containerView.findViewById(id)

    override fun bind(notification: Notification, callback: (NotificationTarget) -> Unit) {
        super.bind(notification, callback)

        if (notification.user != null && notification.document != null) {
            containerView.findViewById<TextView>(ViewIds.notificationText).apply {
                val template = context.getString(R.string.notification_message_like)
                val user = notification.user!!
                val document = notification.document!!

                // The template receives the display name first and the document title second. Both
                // strings are then passed to highlight on the same SpannableString, so both calls
                // act on one text before it is assigned.
                val messageString = String.format(template, user.displayName, document.title)
                val message = SpannableString(messageString)
                ViewUtils.highlight(message, user.displayName)
                ViewUtils.highlight(message, document.title)
                text = message
            }

            containerView.setOnClickListener {
                val user = notification.user!!
                val userId = user.id
                val userName = user.name
                val transitionName = "transition_image"
                val elements = listOf(android.util.Pair(
                    containerView.findViewById<ImageView>(ViewIds.notificationImage) as View, transitionName))
                val profileLink = ProfileHandler(userId, userName, elements)

                callback.invoke(NotificationTarget(profileLink = profileLink, notificationId = notification.id))
            }
        }
    }
}
