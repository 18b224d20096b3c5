/*
 * Renders a direct-message notification whose text shows the sender's display name and the message
 * body, both highlighted. Tapping the sender's image opens their profile with a shared-image
 * transition. Tapping elsewhere on the row goes through MessageClickListener and reports the
 * notification's user instead. Both paths call the same callback with the notification id. Views
 * are found through a lazy per-holder id cache.
 */
package notifications2

import android.text.SpannableString
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.di.ViewIds
import app.document.detail.ProfileHandler
import app.support.ViewUtils
import com.talberex.R
import com.talberex.common.models.Notification

class MessageNotificationHolder(override val containerView: View) : NotificationViewHolder(containerView) {

    private var viewCache: HashMap<Int, View?>? = null

    override fun findChildViewById(id: Int): View? {
        val localViewCache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        val childView = localViewCache[id]
        // A null entry is looked up again, so a view that findViewById cannot find is searched for
        // on every call.
        if (childView == null) {
            val foundView = containerView.findViewById<View>(id)
            localViewCache[id] = foundView
            return foundView
        }
        return childView
    }

    override fun bind(
        notification: Notification,
        callback: (NotificationTarget) -> Unit
    ) {
        super.bind(notification, callback)
        // Without a sender, nothing here is bound, but the base bind has already run.
        notification.user?.let { user ->
            val message = findChildViewById(ViewIds.notificationText) as TextView
            val msg =
                context.getString(R.string.notification_message_message)

            // The display name fills the first placeholder and the message body fills the second.
            val messageText = String.format(msg, user.displayName, notification.message)
            val spannable = SpannableString(messageText)
            ViewUtils.highlight(spannable, user.displayName)
            ViewUtils.highlight(spannable, notification.message)
            message.text = spannable

            (findChildViewById(ViewIds.userImage) as ImageView).setOnClickListener {
                val uid = user.id
                val name = user.name
                val userImage = findChildViewById(ViewIds.userImage) as ImageView
                val transitionPair = Pair<View, String>(userImage, "transition_image")
                val profileHandler =
                    ProfileHandler(uid, name, listOf(transitionPair))
                callback(
                    NotificationTarget(
                        profileLink =  profileHandler,
                        notificationId = notification.id
                    )
                )
            }
            // The row listener passes the user itself rather than a ProfileHandler, so this path
            // carries no transition view.
            val onClickListener = MessageClickListener(callback, notification)
            containerView.setOnClickListener(onClickListener)

            val mediaImage = findChildViewById(ViewIds.notificationMedia) as ImageView
            // The media preview is always hidden for message notifications.
            mediaImage.visibility = View.GONE
        }

    }

    /**
     * Captures the callback and the notification at bind time, so every click reports the same
     * user and id.
     */
    private class MessageClickListener(
        private val callback: (NotificationTarget) -> Unit,
        private val notification: Notification
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            callback(
                NotificationTarget(
                    user = notification.user,
                    notificationId = notification.id
                )
            )
        }
    }
}
