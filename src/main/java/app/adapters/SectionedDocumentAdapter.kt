/*
 * Lays out a profile's documents as sections on a three-column grid. Section items take the full
 * width as a title or header, and each document fills one cell. getItemViewType maps each ListItem
 * to a view type, and getSpanSize turns those types into widths. onBindViewHolder fills in the
 * section title or binds the document through the shared dispatcher and callback.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.support.ViewUtils
import com.talberex.R
import app.profile.viewmodel.ListItem
import notifications2.ProfileHeaderState

class SectionedDocumentAdapter(callback: (ProfileHeaderState) -> Unit) : DocumentListAdapter2(callback) {

    companion object {
        private const val SECTION_TITLE = 0
        private const val SECTION_HEADER = 1
        private const val DOCUMENT = 2
        private const val ADD_DOCUMENT = 3
    }

    override fun getLayoutId(): Int = spanCount
    private val spanCount = 3

    override fun getSpanSize(position: Int): Int {
        // Documents take one of the three spans, and every other type takes all three. For
        // example, a header followed by four documents gives a full-width row, then a row of 3 and
        // a row of 1.
        return if (getItemViewType(position) == DOCUMENT) 1 else getLayoutId()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Positions past the end of items are treated as documents, so items is not indexed
            // out of range.
            position >= items.size -> DOCUMENT
            else -> {
                when (items[position]) {
                    is ListItem.SectionItem ->
                        if (position == 0) SECTION_TITLE else SECTION_HEADER
                    is ListItem.DocumentItem -> DOCUMENT
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionHeaderViewHolder -> {
                val item = items[position] as ListItem.SectionItem
                holder.apply {
                    setSectionTitle(item.title)
                }
            }
            is DocumentViewHolder -> {
                val item = items[position] as ListItem.DocumentItem
                holder.apply {
                    bind(item.document, dispatcher, { headerViewState ->
                        callback(ProfileHeaderState(headerViewState))
                    })
                }
            }
            is EmptyViewHolder -> {
                // A no-op listener makes the upload row take clicks without acting on them. If
                // containerView is null, nothing is set.
                holder.containerView?.setOnClickListener(NoOpClickListener)
            }
        }
    }

    /**
     * The listener is stateless, so one shared instance serves every bound upload row.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // do nothing
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SECTION_TITLE -> {
                val container = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_profile_section,
                    parent,
                    false
                )
                // Only the first section gets an extra top margin of 8 dp, converted to pixels by
                // ViewUtils.dpToPx. Later headers keep the layout's default margin.
                container.findViewById<TextView>(ViewIds.sectionTitle).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = ViewUtils.dpToPx(parent.context, 8)
                    layoutParams = params
                }
                SectionHeaderViewHolder(container)
            }
            SECTION_HEADER -> {
                SectionHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_profile_section,
                        parent,
                        false
                    )
                )
            }
            ADD_DOCUMENT -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_profile_upload,
                        parent,
                        false
                    )
                )
            }
            else -> {
                DocumentViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_document_profile,
                        parent,
                        false
                    )
                )
            }
        }
    }
}
