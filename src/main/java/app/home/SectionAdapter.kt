/*
 * getItemViewType treats the position just past the last document as the loading row. setLoading
 * sets showFooter, and refresh redraws every row. A click, or a bound event that carries a
 * highlight, hands a DocumentHandler to the callback.
 */
package app.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.di.withContext
import app.document.detail.DocumentHandler
import app.document.detail.LoadingViewHolder
import app.home.sections.DocumentViewHolder
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.views.ItemListAdapter

/**
 * The documents of one home section, page after page ("see all"): one feed row per document,
 * then a loading row while another page may come. A click on a row hands its DocumentHandler
 * to the callback.
 */
class SectionAdapter(private val callback: (DocumentHandler) -> Unit) : ItemListAdapter<Document>() {

    fun getDocuments(): List<Document> = items

    fun setLoading(loading: Boolean) {
        showFooter = loading
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 documents, positions 0–9 are feed rows and position 10 is the loading row.
        return if (position == items.size) TYPE_LOADING else TYPE_DOCUMENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_LOADING) {
            LoadingViewHolder(inflater.inflate(R.layout.item_loading_next_page, parent, false))
        } else {
            // This withContext is app.di's Glide shorthand, not the coroutine one: each row gets
            // the GlideRequests for the list's context.
            DocumentViewHolder(withContext(parent.context), inflater.inflate(DisplayType.FEED.layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LoadingViewHolder -> holder.startRotation()
            is DocumentViewHolder -> {
                // Only events that carry a highlight handler reach the callback; the others are
                // dropped.
                holder.bind(items[position], DisplayType.FEED, true) { event ->
                    event.highlight?.let { callback(it) }
                }
                // The listener is set again on every bind because holders are reused. It reads
                // documentItem at click time, so the click follows the document bound at that
                // moment.
                holder.containerView.setOnClickListener {
                    holder.documentItem?.let { callback(it) }
                }
            }
        }
    }

    companion object {
        const val TYPE_DOCUMENT = 1
        /**
         * 99 keeps the loading type apart from the document type.
         */
        const val TYPE_LOADING = 99
    }
}
