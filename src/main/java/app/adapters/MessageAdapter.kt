/*
 * Shows chat messages, with the connected user's own messages on the right and everyone else's on
 * the left, plus an optional loading row at the end. getItemViewType compares each message's
 * userId with the id given at construction. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder passes the message and callback to that side's holder. updateMessage and
 * removeMessage find a message by id and notify only that one position.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.LoadingViewHolder
import com.talberex.R
import com.talberex.common.models.Message
import com.talberex.common.views.ItemListAdapter
import notifications2.MessageEvent

class MessageAdapter(connectedUserId: String, callback: (MessageEvent) -> Unit): ItemListAdapter<Message>() {

    private val currentUserId = connectedUserId
    private val messageCallback: (MessageEvent) -> Unit = callback

    companion object {
        private const val leftorRightId = 1
        private const val rightId = 2
        private const val loadingId = 99
    }

    override fun getItemViewType(position: Int): Int {

        // The footer check comes first, so the last position does not look at items while the
        // footer is on. For example, with itemCount 10 and showFooter true, position 9 is loading.
        return if (position == itemCount - 1 && showFooter) loadingId else {
            when {
                items[position].userId == currentUserId -> {
                    rightId
                }
                else -> leftorRightId
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LoadingViewHolder -> holder.startRotation()
            is RightMessageViewHolder -> holder.bind(items[position], messageCallback)
            is LeftMessageViewHolder -> holder.bind(items[position], messageCallback)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            loadingId -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page, parent, false)
                LoadingViewHolder(view)
            }
            leftorRightId -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_left, parent, false)
                LeftMessageViewHolder(view)
            }
            rightId -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_right, parent, false)
                RightMessageViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_right, parent, false)
                RightMessageViewHolder(view)
            }
        }
    }

    fun updateMessage(message: Message) {
        // indexOfFirst gives -1 when no message has this id. Unknown ids therefore leave the list
        // unchanged and send no notification.
        val messageIndex = items.indexOfFirst { element -> element.id == message.id }

        if (messageIndex >= 0) {
            items[messageIndex] = message
            notifyItemChanged(messageIndex)
        }
    }

    fun removeMessage(messageId: String) {
        // Only the first message with this id is removed, and notifyItemRemoved lets the list
        // animate that single row away.
        val messageIndex = items.indexOfFirst { element -> element.id == messageId }

        if (messageIndex >= 0) {
            items.removeAt(messageIndex)
            notifyItemRemoved(messageIndex)
        }
    }
}
