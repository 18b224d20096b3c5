/*
 * Lists users in a RecyclerView and appends one loading row after the items while showFooter is
 * set. Each user row receives the new-message and open-profile callbacks.
 */
package notifications2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.LoadingViewHolder
import com.talberex.R
import com.talberex.common.models.User
import com.talberex.common.views.ItemListAdapter

class UserListAdapter(
    private val newMessage: (User) -> Unit,
    private val openProfile: (String) -> Unit
) : ItemListAdapter<User>() {

    /**
     * The footer adds one row: 3 items with showFooter set give a count of 4.
     */
    override fun getItemCount(): Int = items.size.let { count ->
        if (showFooter) count + 1 else count
    }

    /**
     * Only the last position is the footer, and only while showFooter is set. With 3 items and a
     * footer, position 3 is the loading row and positions 0 to 2 are users.
     */
    override fun getItemViewType(position: Int): Int =
        if ((position == itemCount - 1) && showFooter)
            VIEW_TYPE_FOOTER
        else
            VIEW_TYPE_ITEM

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LoadingViewHolder -> holder.startRotation()
            is SearchResultsViewHolder -> holder.showResultCount(items.size, showFooter)
            is UserViewHolder -> holder.bind(items[position], newMessage, openProfile)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading_next_page, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_person, parent, false)
                UserViewHolder(view)
            }
        }


    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FOOTER = 99
    }
}
