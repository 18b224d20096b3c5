/*
 * Renders a notification saying a user added a document to a list. The message shows the user's
 * display name and the document title, and both are highlighted. Tapping anywhere on the row opens
 * that user's profile through the callback. Child views come from a per-holder id cache, which is
 * created on first lookup and read by both bind and the click handler.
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

class AddToListNotificationHolder(override val containerView: View) : NotificationViewHolder(containerView) {
    private var viewCache: HashMap<Int, View?>? = null

    override fun findChildViewById(id: Int): View? {
        val localViewCache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        val childView = localViewCache[id]
        // A null entry means the id was never looked up or findViewById found nothing, and either
        // way the view is searched for again. Only views that were found get reused.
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
        val user = notification.user
        val document = notification.document
        // The user and the document are both needed. If either is missing, this method sets
        // neither the text nor the click listener.
        if (user != null && document != null) {
            val messageText = findChildViewById(ViewIds.notificationText) as TextView
            val msg =
                context.getString(R.string.notification_message_add_to_list)

            // The string resource takes the display name first and the title second.
            val message = String.format(msg, user.displayName, document.title)
            val spannable = SpannableString(message)
            ViewUtils.highlight(spannable, user.displayName)
            ViewUtils.highlight(spannable, document.title)
            messageText.text = spannable

            val onClickListener = View.OnClickListener {
                val uid = user.id
                val name = user.name
                // The image is looked up at click time and paired with the "transition_image"
                // name, so the profile screen can animate from it.
                val userImage = findChildViewById(ViewIds.userImage) as ImageView
                val transitionPair = Pair<View, String>(userImage, "transition_image")
                val profileHandler =
                    ProfileHandler(uid, name, listOf(transitionPair))
                callback(
                    NotificationTarget(
                        profileLink = profileHandler,
                        notificationId = notification.id
                    )
                )
            }

            containerView.setOnClickListener(onClickListener)
        }
    }

}
