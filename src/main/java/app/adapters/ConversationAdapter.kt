/*
 * Shows a list of Conversation items, with an optional loading row at the end while showFooter is
 * set. getItemViewType picks the row kind and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then either starts the loading spinner or passes the conversation and both
 * click callbacks to ConversationViewHolder.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.LoadingViewHolder
import com.talberex.R
import com.talberex.common.models.Conversation
import com.talberex.common.views.ItemListAdapter

class ConversationAdapter(
    private val openProfile: (userId: String) -> Unit,
    private val openMessages: (conversation: Conversation) -> Unit
): ItemListAdapter<Conversation>() {

    companion object {
        private const val consversationId = 1
        private const val loadingId = 99
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position can be the footer, and only while showFooter is true. For
        // example, with itemCount 5 and the footer on, position 4 is loading and positions 0 to 3
        // are conversations.
        return if (position == itemCount - 1 && showFooter) loadingId else consversationId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingViewHolder) {
            holder.startRotation()
        } else if(holder is ConversationViewHolder) {
            holder.bind(
                items[position],
                openProfile,
                openMessages
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            loadingId -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false)
                ConversationViewHolder(view)
            }
        }
    }
}
