/*
 * Shows suggested documents as large cards in a RecyclerView, with a loading footer as the last
 * row while showFooter is set. Each bind passes the document, the current highlight flag, the
 * more-click handler and a lambda that forwards DocumentHandler values to callback.
 */
package app.document.lists

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.LoadingViewHolder
import app.document.detail.DocumentHandler
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.DocumentList

/**
 * Item view adapter (big) to be used in RecyclerView that displays suggestions
 */
class SuggestionsAdapter(
        private val onMoreClicked: (Document?) -> Unit,
        val callback: (DocumentHandler) -> Unit
): DocumentList() {

    /**
     * This flag is read on each bind, so a change affects only rows bound afterwards and not rows
     * already on screen.
     */
    private var highlighted = false

    companion object {}

    override fun getItemViewType(position: Int): Int {
        // 99: loading footer, 1: suggestion item
        return if (position == itemCount - 1 && showFooter) 99
        else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingViewHolder){
            holder.startRotation()
        } else if (holder is SuggestionViewHolder){
            // The cast throws if an entry is some other type, while null entries are passed
            // through to the holder.
            holder.bind(items[position] as Document?, highlighted, onMoreClicked,
                    { callback(it) })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // Any view type other than 99 gets a suggestion card.
        if(viewType != 99) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_detail_suggestion_big, parent, false)
            holder = SuggestionViewHolder(view)

        } else {
            val   view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page,
                    parent, false)
            holder = LoadingViewHolder(view)

        }
        return holder
    }

    /**
     * Sets whether items bound from now on are shown highlighted
     */
    fun highlight(highlight: Boolean) {
        highlighted = highlight
    }

}//end class
