/*
 * Lists users, binding each one through PersonViewHolder together with the possibly null current
 * user id and the open-profile and subscribe callbacks. While showFooter is on, the last position
 * shows a spinner instead. View type 99 inflates the loading layout, and any other type inflates
 * item_person.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.LoadingViewHolder
import com.talberex.R
import com.talberex.common.models.User
import com.talberex.common.views.ItemListAdapter

/**
 * subscribe takes a user id and the Boolean buttonIndex. The adapter only forwards it to
 * PersonViewHolder.
 */
class PersonAdapter(private val currentUserId: String?, private val openProfile: (userId: String) -> Unit, private val subscribe: (userId: String, buttonIndex: Boolean) -> Unit): ItemListAdapter<User>() {

    companion object {
        private const val personId = 1
        private const val loadingId = 99
    }

    override fun getItemViewType(position: Int): Int {
        // With showFooter false, every position, including the last, is a person row.
        return if (position == itemCount - 1 && showFooter) loadingId else personId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LoadingViewHolder -> holder.startRotation()
            is PersonViewHolder -> holder.bind(
                items[position],
                currentUserId,
                openProfile,
                subscribe
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            loadingId -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_person, parent, false)
                PersonViewHolder(view)
            }
        }
    }
}
