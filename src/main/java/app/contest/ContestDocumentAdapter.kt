/*
 * Adapter for the contest document list. Section headers use the profile section layout, and
 * documents are bound with the contest name and the click callback. Span sizes are returned for a
 * three-span grid, so a section fills a whole row and documents take one cell each.
 */
package app.contest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talberex.R

class ContestDocumentAdapter(
    private val contestName: String?,
    private val onItemClick: (ItemClick) -> Unit
) : DocumentListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_SECTION gets a document holder.
        when (viewType) {
            TYPE_SECTION -> return SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_section, parent, false))
            else -> return StatusDocumentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contest_document, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.bind((items[position] as ListItem.SectionItem).title)
            is StatusDocumentViewHolder -> holder.bind((items[position] as ListItem.DocumentItem).document, contestName, onItemClick)
        }
    }

    fun getSpanSize(position: Int): Int {
        return when (getItemViewType(position)) {
            TYPE_SECTION -> 3 // Make header in one full row
            else -> 1
        }
    }
}
