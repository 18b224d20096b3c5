package notifications2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talberex.R
import com.talberex.common.models.Notification
import com.talberex.common.models.NotificationType
import timber.log.Timber
import app.document.detail.LoadingViewHolder

/**
 * Keys in sections are adapter positions, not notification indices, and the values are the header
 * titles.
 */
class NotificationAdapter(val notifications: MutableList<Notification> = mutableListOf(),
                          var sections: LinkedHashMap<Int, String> = linkedMapOf(),
                          private val callback: (NotificationTarget) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids. LIKE and UNKNOWN share the value 2, and that value, like any other unmatched
     * type, creates a LikeNotificationViewHolder.
     */
    companion object {
        private const val ITEM_TYPE_UNKNOWN = 2
        private const val ITEM_TYPE_ADD_TO_LIST = 1
        private const val ITEM_TYPE_FOLLOW = 3
        private const val ITEM_TYPE_FOLLOW_ACCEPTED = 4
        private const val ITEM_TYPE_FOLLOW_REJECTED = 5
        private const val ITEM_TYPE_MESSAGE = 6
        private const val ITEM_TYPE_LOADING = 7
        private const val ITEM_TYPE_SECTION = 8
        private const val ITEM_TYPE_LINK = 9
    }

    /**
     * When true, one extra row is added after everything else for the loading indicator.
     */
    var hasMorePages: Boolean = true

    /**
     * Only read in onCreateViewHolder, so changing it later does not affect holders that already
     * exist.
     */
    var currentUserId: String? = null

    override fun getItemCount(): Int {
        // For example, 5 notifications, 2 sections and hasMorePages true give 8 rows, with the
        // loading row at position 7.
        val itemCount = notifications.size + sections.size
        if (hasMorePages) {
            return itemCount + 1
        }
        return itemCount
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row is tested first, so it wins even if a section key equals the last
        // position.
        if (position == itemCount - 1 && hasMorePages) {
            return ITEM_TYPE_LOADING
        }
        if (sections.containsKey(position)) {
            return ITEM_TYPE_SECTION
        }
        // Section headers at or before this position shift the notification index
        val offset = sections.filterKeys { it <= position }.count()
        // Example: with sections at 0 and 3, position 5 counts both keys, so the offset is 2 and
        // the index is 3.
        val index = position - offset
        val notification = notifications.getOrNull(index)
        if (notification != null) {
            return when (notification.getNotificationType()) {
                NotificationType.LIKE, NotificationType.UNKNOWN -> ITEM_TYPE_UNKNOWN
                NotificationType.ADDTOLIST -> ITEM_TYPE_ADD_TO_LIST
                NotificationType.FOLLOW -> ITEM_TYPE_FOLLOW
                NotificationType.ACCEPTED -> ITEM_TYPE_FOLLOW_ACCEPTED
                NotificationType.REJECTED -> ITEM_TYPE_FOLLOW_REJECTED
                NotificationType.MESSAGE -> ITEM_TYPE_MESSAGE
                NotificationType.LINK -> ITEM_TYPE_LINK
            }
        } else {
            // A missing notification is only logged, and the row falls through to the unknown
            // type.
            Timber.tag("Notification").e("Notification not found at index $index for position $position and $offset sections")
        }
        return ITEM_TYPE_UNKNOWN
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Section rows and the loading row have no notification. This condition mirrors the checks
        // in getItemViewType.
        val notification: Notification? = if (sections.containsKey(position) || (position == itemCount - 1 && hasMorePages)) {
            null
        } else {
            val offset = sections.filterKeys { it <= position }.count()
            val index = position - offset
            // This uses direct indexing rather than getOrNull, so a position with no notification
            // throws here instead of being logged.
            notifications[index]
        }

        when {
            holder is SectionTitleViewHolder -> holder.bind(sections[position])
            holder is AddToListNotificationHolder && notification != null -> holder.bind(notification, callback)
            holder is FollowNotificationViewHolder && notification != null -> holder.bind(notification, callback)
            holder is MessageNotificationHolder && notification != null  -> holder.bind(notification, callback)
            holder is AcceptedNotificationViewHolder && notification != null -> holder.bind(notification, callback)
            holder is RejectedNotificationViewHolder && notification != null -> holder.bind(notification, callback)
            holder is LikeNotificationViewHolder && notification != null ->  holder.bind(notification, callback)
            holder is LinkNotificationViewHolder && notification != null -> holder.bind(notification, callback)
            // Rotation starts again each time the loading row is bound.
            holder is LoadingViewHolder -> holder.startRotation()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every notification type inflates the same item_notification layout. Only section and
        // loading rows use their own layouts.
        return when (viewType) {
            ITEM_TYPE_SECTION ->
                SectionTitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false))
            ITEM_TYPE_ADD_TO_LIST ->
                AddToListNotificationHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
            ITEM_TYPE_FOLLOW ->
                FollowNotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
            ITEM_TYPE_MESSAGE ->
                MessageNotificationHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
            ITEM_TYPE_FOLLOW_ACCEPTED ->
                AcceptedNotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false), currentUserId)
            ITEM_TYPE_FOLLOW_REJECTED ->
                RejectedNotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false), currentUserId)
            ITEM_TYPE_LINK ->
                LinkNotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
            ITEM_TYPE_LOADING ->
                LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page, parent, false))
            else ->
                LikeNotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
        }
    }

}
