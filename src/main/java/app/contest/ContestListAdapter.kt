/*
 * Inflates and binds two kinds of rows for a RecyclerView grid. View type 0 becomes a section
 * header. Every other view type becomes a document card whose clicks go to the callback.
 * getSpanSize tells the grid how wide each row is.
 */
package app.contest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talberex.R

class ContestListAdapter(
    private val callback: (ItemClick) -> Unit
) : DocumentListAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the item at this position. The view type reported for a position must
        // therefore match its ListItem class, or the cast throws.
        when(holder) {
            is SectionViewHolder -> {
                val item = items[position] as ListItem.SectionItem
                holder.bind(item.title)
            }
            is DocumentViewHolder -> {
                val item = items[position] as ListItem.DocumentItem
                holder.bind(item.document, callback)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_section, parent, false)
                SectionViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contest_top_document, parent, false)
                DocumentViewHolder(view)
            }
        }
    }

    /**
     * Type 1 rows take one column and every other type takes two, so in a two-column grid a type 0
     * header fills the row.
     */
    fun getSpanSize(position: Int) = if (getItemViewType(position) != 1) 2 else 1
}
