/*
 * Adapter for the contest winners. Section headers use the profile section layout, and documents
 * use the winner layout; each document holder receives its adapter position along with the click
 * callback.
 */
package app.contest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talberex.R

class WinnerDocumentAdapter(private val onItemClick: (ItemClick) -> Unit) : DocumentListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_SECTION gets a winner document holder.
        when (viewType) {
            TYPE_SECTION -> return SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_section, parent, false))
            else -> return TopDocumentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contest_winner_document, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.bind((items[position] as ListItem.SectionItem).title)
            is TopDocumentViewHolder -> holder.bind((items[position] as ListItem.DocumentItem).document, position, onItemClick)
        }
    }

    /**
     * Both branches return 1, so in ContestWinnerFragment's one-column grid every item fills a
     * row.
     */
    fun getSpanSize(position: Int): Int {
        return when (getItemViewType(position)) {
            TYPE_SECTION -> 1
            else -> 1
        }
    }
}
