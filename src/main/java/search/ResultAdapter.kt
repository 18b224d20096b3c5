/*
 * Lays out search results for a RecyclerView. Position 0 is a header with the result count,
 * documents follow shifted by getOffset, and a loading row comes last while showFooter is set.
 * getItemViewType maps positions to 2 (header), 1 (document) or 99 (footer), onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches on the holder's class. getSpanSize
 * gives span 2 to the header, the footer and every seventh row.
 */
package search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.DocumentHandler
import app.document.detail.LoadingViewHolder
import app.document.lists.SuggestionViewHolder
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.DocumentList
import notifications2.SearchResultsViewHolder

class ResultAdapter(val callback: (DocumentHandler) -> Unit) : DocumentList() {

    /**
     * Passed to the header holder together with showFooter at each bind.
     */
    var searchResultCount: Int = 0

    override fun getOffset(): Int = 1

    fun getSpanSize(position: Int): Int {
        // Position 1 gives (0)%7 == 0, so span 2, and so does position 8. Positions 2 to 7 get
        // span 1.
        if (position == 0 || (position - 1) % 7 == 0 || (position == itemCount - 1 && showFooter)) return 2
        return 1
    }

    override fun getItemCount(): Int {
        // The extra one is the header row.
        val count = items.size + 1
        return if (showFooter) count + 1
        else count
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 2
            // With no footer the last row is a document. With an empty list it is position 0,
            // which matched the header branch first.
            itemCount - 1 -> if (showFooter) 99 else 1
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is LoadingViewHolder -> holder.startRotation()
            is SearchResultsViewHolder -> holder.showResultCount(searchResultCount, showFooter)
            is SuggestionViewHolder -> holder.bind(items[position - getOffset()] as Document, false, {}) { callback(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_number_results, parent, false)
                SearchResultsViewHolder(view)
            }
            99 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_suggestion_big, parent, false)
                SuggestionViewHolder(view)
            }
        }

    }

    companion object
}
