/*
 * Binds profile documents for a three-column layout. Every position reports the same view type, so
 * each row is a DocumentViewHolder inflated from item_document_profile. Binding casts the item at
 * that position to ListItem.DocumentItem. Each header state the holder emits is wrapped in
 * ProfileHeaderState before it reaches the callback.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talberex.R
import app.profile.viewmodel.ListItem
import notifications2.ProfileHeaderState

class DocumentGridAdapter(callback: (ProfileHeaderState) -> Unit) :
    DocumentListAdapter2(callback) {

    companion object {
        private const val TITLE_TYPE = 1
    }

    /**
     * getLayoutId reports the span count, which is 3 for this grid.
     */
    override fun getLayoutId(): Int = spanCount
    private val spanCount = 3

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return TITLE_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DocumentViewHolder -> {
                // The cast throws ClassCastException if any other ListItem kind sits at this
                // position.
                val item = items[position] as ListItem.DocumentItem
                holder.apply {
                    bind(item.document, dispatcher, { headerViewState ->
                        callback(ProfileHeaderState(headerViewState))
                    })
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DocumentViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_document_profile,
                parent,
                false
            )
        )
    }
}
