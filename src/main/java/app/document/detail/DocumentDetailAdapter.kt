/*
 * Feeds a RecyclerView that shows one document's detail page. The rows are a description row, then
 * a map row when the document has coordinates, a comment header, the comment rows, an add-comment
 * button, a section header, the suggestion rows from items, and an optional trailing loading row.
 * getItemViewType maps each position to a type by subtracting the fixed header rows and
 * comments.size. onCreateViewHolder inflates the matching holder, and onBindViewHolder uses the
 * same arithmetic to pick the comment or container to bind. Every click goes to onDocumentClick,
 * and callers change items and comments directly, since only updateDocument notifies the adapter
 * itself.
 */
package app.document.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.document.lists.ItemOptions
import app.document.lists.SuggestionViewHolder
import app.support.dpToPx
import app.ui.binding.ItemDocumentCommentBinding
import app.ui.binding.ItemDocumentCommentButtonBinding
import app.ui.binding.ItemDocumentCommentHeaderBinding
import app.ui.binding.ItemDocumentDescriptionBinding
import app.ui.binding.ItemDocumentMapBinding
import com.talberex.R
import com.talberex.common.models.Comment
import com.talberex.common.models.Document

/**
 * hideLastItem removes one row from the count, which cuts off the final suggestion container;
 * items and comments are lists the caller fills and this adapter reads.
 */
class DocumentDetailAdapter(
    document: Document,
    val items: MutableList<DocumentDetailContainer> = ArrayList(),
    val comments: MutableList<Comment> = ArrayList(),
    private val hideLastItem: Boolean,
    val onDocumentClick: (ItemOptions) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns each of these, and onCreateViewHolder switches on them;
     * VIEW_TYPE_DOCUMENTS_SMALL has no case there and falls to the else branch.
     */
    companion object {
        const val VIEW_TYPE_DESCRIPTION = 1
        const val VIEW_TYPE_MAP = 3
        const val VIEW_TYPE_DOCUMENTS = 4
        const val VIEW_TYPE_DOCUMENTS_SMALL = 5
        const val VIEW_TYPE_SMALL_DOCUMENT = 6
        const val VIEW_TYPE_LOADING = 7
        const val VIEW_TYPE_COMMENT_HEADER = 8
        const val VIEW_TYPE_COMMENT_ITEM = 9
        const val VIEW_TYPE_COMMENT_ADD = 10
    }

    /**
     * The setter only stores the value and triggers no refresh, so rows reading document show the
     * new one only after they are bound again.
     */
    var document: Document = document
        set(value) {
            field = value
        }

    // Rows before the suggestion list: description, optional map, comment header, comment button, section header
    private val headerCount: Int = if (document.hasCoordinates()) 5 else 4
    /**
     * Index of the first comment row: description and comment header, plus the map row when there
     * are coordinates, so 2 or 3. Like headerCount, it is fixed from the constructor's document.
     */
    private val commentsOffset: Int = 2.plus(if (document.hasCoordinates()) 1 else 0)

    /**
     * Passed unchanged to the description and comment holders on every bind.
     */
    var commentFilter: String? = null

    /**
     * When true, getItemCount adds one row and the last position becomes the spinner.
     */
    var showLoading = true

    override fun getItemViewType(position: Int): Int {
        return when {
            // The loading check comes first, so the final row is the spinner even when it would
            // otherwise match a comment or suggestion position.
            position == itemCount - 1 && showLoading -> VIEW_TYPE_LOADING
            position == 0 -> VIEW_TYPE_DESCRIPTION
            position == 1 && document.hasCoordinates() -> VIEW_TYPE_MAP
            isCommentHeaderPosition(position) -> VIEW_TYPE_COMMENT_HEADER
            isCommentPosition(position) -> VIEW_TYPE_COMMENT_ITEM
            isCommentButtonPosition(position) -> VIEW_TYPE_COMMENT_ADD
            // A container index that getOrNull cannot find falls through to the else type, like a
            // container that is not small.
            isSectionPosition(position) -> VIEW_TYPE_DOCUMENTS
            // Suggestion index is position minus headerCount minus comments.size. For example,
            // with no coordinates and 2 comments, position 7 maps to items[1].
            items.getOrNull(position.minus(headerCount).minus(comments.size))?.small == true -> VIEW_TYPE_SMALL_DOCUMENT
            else -> VIEW_TYPE_DOCUMENTS_SMALL
        }
    }


    /**
     * Half-open range, so with no comments no position matches.
     */
    private fun isCommentPosition(position: Int): Boolean {
        return position >= commentsOffset && position < commentsOffset + comments.size
    }

    /**
     * The section header sits one row after the comment button: with coordinates and 2 comments, 6
     * - 1 - 2 = 3, so it is position 6.
     */
    private fun isSectionPosition(position: Int): Boolean {
        return position.minus(if (document.hasCoordinates()) 1 else 0).minus(comments.size) == 3
    }

    /**
     * With no coordinates and 2 comments, position 4 gives 4 - 0 - 2 = 2, the row just after the
     * comments at 2 and 3.
     */
    private fun isCommentButtonPosition(position: Int): Boolean {
        return position.minus(if (document.hasCoordinates()) 1 else 0).minus(comments.size) == 2
    }

    /**
     * Position 1 without a map and 2 with one; it does not depend on the comment count.
     */
    private fun isCommentHeaderPosition(position: Int): Boolean {
        return position.minus(if (document.hasCoordinates()) 1 else 0) == 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the suggestion rows read it, so it is looked up when one of them binds: items is empty
        // before the first page of suggestions.
        val container by lazy { items.getOrNull(position.minus(headerCount).minus(comments.size)) ?: items.last() }
        when (holder) {
            is DocumentViewHolder -> holder.bind(document, commentFilter, onDocumentClick)
            is DocumentMapViewHolder -> holder.bind(document, onDocumentClick)
            is LoadingViewHolder -> holder.startRotation()
            is DocumentFeedViewHolder -> {
                // The feed holder receives the whole container; its click callback wraps the
                // tapped document in ItemOptions.
                holder.bind(container) { document -> onDocumentClick(ItemOptions(entity = document)) }
            }
            is SuggestionViewHolder -> {
                // Binds only the container's first document.
                holder.bind(container.firstDocument, false, {}) { document -> onDocumentClick(ItemOptions(entity = document)) }
            }
            is SectionHeaderViewHolder -> {
                holder.setTitle(
                    holder.itemView.context.getString(
                        R.string.document_suggestions
                    ), null, null
                )
            }
            is DocumentActionViewHolder -> {
                holder.bind(document, onDocumentClick)
            }
            is DocumentCommentCountViewHolder -> {
                holder.bind(document, onDocumentClick)
            }
            is CommentViewHolder -> {
                // getOrNull leaves the holder unbound when the index falls outside comments.
                comments.getOrNull(position.minus(commentsOffset))?.let { comment ->
                    holder.bind(
                        comment,
                        commentFilter,
                        onDocumentClick
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DESCRIPTION -> {
                DocumentViewHolder(
                        ItemDocumentDescriptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            VIEW_TYPE_MAP -> {
                DocumentMapViewHolder(
                        ItemDocumentMapBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            VIEW_TYPE_LOADING -> {
                LoadingViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page, parent, false)
                )
            }
            VIEW_TYPE_COMMENT_HEADER -> {
                DocumentCommentCountViewHolder(
                        ItemDocumentCommentHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            VIEW_TYPE_COMMENT_ITEM -> {
                CommentViewHolder(
                        ItemDocumentCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            VIEW_TYPE_COMMENT_ADD -> {
                DocumentActionViewHolder(
                        ItemDocumentCommentButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            VIEW_TYPE_DOCUMENTS -> {
                SectionHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_section_document, parent, false)
                )
            }
            VIEW_TYPE_SMALL_DOCUMENT -> {
                SuggestionViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_detail_suggestion_small, parent, false)
                )
            }
            else -> {
                // Inflating with the parent but without attaching gives the view
                // RecyclerView.LayoutParams, which updateLayoutParams needs to set the 8 dp side
                // margins.
                val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_suggestion_big, parent, false).apply {
                    val view = parent.context
                    updateLayoutParams<RecyclerView.LayoutParams> {
                        marginStart = view.dpToPx(8)
                        marginEnd = view.dpToPx(8)
                    }
                }
                DocumentFeedViewHolder(viewHolder)
            }

        }
    }

    override fun getItemCount(): Int {
        // For example, with no coordinates, 2 comments, 4 items, hideLastItem false and
        // showLoading true, the count is 4 + 2 + 4 + 1 = 11, and row 10 is the spinner.
        return items.size.plus(comments.size).plus(headerCount).let {
            // Subtracting one hides the last suggestion row; the loading row is added after this,
            // so it stays.
            if (hideLastItem) it.minus(1) else it
        }.plus(if (showLoading) 1 else 0)

    }

    private fun indexOfDocument(document: Document): Int? {
        // A container can hold two documents, so both slots are matched by id; it returns null
        // when neither matches.
        val index = items.indexOfFirst { it.firstDocument.id == document.id || it.secondDocument?.id == document.id }
        return if (index >= 0) index else null
    }

    fun updateDocument(document: Document) {
        indexOfDocument(document)?.let {
            val container = items[it]
            if (container.firstDocument.id == document.id) {
                // copy replaces only the matching slot and keeps the rest of the container.
                items[it] = container.copy(firstDocument = document)
            } else if (container.secondDocument?.id == document.id) {
                items[it] = container.copy(secondDocument = document)
            }
            // Refreshes every row, because the changed row's adapter position is not computed
            // here.
            notifyDataSetChanged()
        }
    }
}
