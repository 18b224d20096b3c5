/*
 * Feeds a RecyclerView a suggestions header at position 0, a section header at position 1, one row
 * per DocumentContainer in items, and, while showFooter is set, six loading rows at the end.
 * getItemCount and getItemViewType fix this layout, onCreateViewHolder picks a layout per view
 * type, and onBindViewHolder maps positions back to items by subtracting headerCount. Documents
 * are found by id across all three container slots, which findPosition and updateDocument build
 * on, and every change redraws the whole list.
 */
package app.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.document.detail.DocumentHandler
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.Suggestion
import com.talberex.common.views.PagedListBase

class SuggestionAdapter(
    val suggestions: MutableList<Suggestion> = mutableListOf(),
    private val suggestionClick: (suggestion: Suggestion) -> Unit,
    private val suggestionSelected: (suggestion: Suggestion) -> Unit,
    private val callback: (DocumentHandler) -> Unit
) : PagedListBase<DocumentContainer>() {


    /**
     * Right rows are even and left rows odd, so getItemViewType derives them from position parity:
     * 2 + position % 2 for document rows and 5 + position % 2 for loading rows.
     */
    companion object {
        const val HEADER = 0
        const val SECTION = 1
        const val VIDEO_LEFT = 3
        const val VIDEO_RIGHT = 2
        const val VIDEO_LEFT_LOADING = 6
        const val VIDEO_RIGHT_LOADING = 5
        const val VIDEO_LOADING = 7
    }

    /**
     * Offset between adapter positions and indices in items; every conversion between the two in
     * this class adds or subtracts it.
     */
    private val headerCount = 2

    /**
     * Only document rows map to a document, and only the container's first slot is returned;
     * header and loading positions give null, and getOrNull gives null instead of throwing for an
     * index outside items.
     */
    override fun getItem(position: Int): Document? {
        return if (getItemViewType(position) == VIDEO_LEFT || getItemViewType(position) == VIDEO_RIGHT) {
            //headerCount = suggestions header + section header
            items.getOrNull(position - headerCount)?.document1
        } else null
    }

    /**
     * Notifying the whole list also rebinds the header at position 0, which always receives the
     * full suggestions list.
     */
    fun addSuggestions(list: List<Suggestion>) {
        suggestions.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * For example, a container at index 3 in items is at adapter position 5; null means no
     * container holds the document.
     */
    fun findPosition(document: Document): Int? {
        return indexOfDocument(document)?.plus(headerCount)
    }

    /**
     * Linear scan that returns the first container with a matching id in any slot, so a document
     * with the same id but other fields still matches.
     */
    fun indexOfDocument(document: Document): Int? {
        items.forEachIndexed { index, documentContainer ->
            if (documentContainer.document1.id == document.id ||
                documentContainer.document2?.id == document.id ||
                documentContainer.document3?.id == document.id
            ) return index
        }
        return null
    }

    fun updateDocument(document: Document) {
        // A document held by no container is ignored.
        val position = indexOfDocument(document) ?: return
        val container = items[position]
        // Slots are checked in the order 1, 2, 3, and only the first matching slot is replaced
        // through copy, leaving the other two unchanged.
        when (document.id) {
            container.document1.id -> items[position] = container.copy(document1 = document)
            container.document2?.id -> items[position] = container.copy(document2 = document)
            container.document3?.id -> items[position] = container.copy(document3 = document)
        }
        notifyDataSetChanged()
    }

    /**
     * Example: 4 items with showFooter give 4 + 2 + 6 = 12 rows; without the footer, 6.
     */
    override fun getItemCount(): Int {
        //header + section header
        val count = items.size + headerCount
        return if (showFooter) count + 6 else count
    }

    /**
     * Document rows alternate by parity: position 2 gives 2 % 2 + 2 = VIDEO_RIGHT, position 3
     * gives VIDEO_LEFT.
     */
    override fun getItemViewType(position: Int): Int {
        // The footer test runs first, but itemCount is at least headerCount + 6 when showFooter is
        // set, so positions 0 and 1 stay headers; with 12 rows, position 6 gives 6 % 2 + 5 =
        // VIDEO_RIGHT_LOADING and 7 gives VIDEO_LEFT_LOADING.
        return if (position >= itemCount - 6 && showFooter) {
            //loading
            position % 2 + headerCount + 3
        } else when (position) {
            0 -> HEADER
            1 -> SECTION
            else -> {
                //alternates layout
                position % 2 + headerCount
            }
        }
    }

    /**
     * The holder's type, chosen by onCreateViewHolder from the view type, decides the binding;
     * document rows read items at position - headerCount, and the section title comes from a
     * string resource.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExplorerItemHolder -> holder.bind(items[position - headerCount], callback)
            is SuggestionsHolder -> holder.bindSuggestions(
                suggestions,
                suggestionClick,
                suggestionSelected
            )
            is PlaceholderHolder -> holder.bindPlaceholder()
            is SectionHeaderHolder -> holder.bindSection(holder.itemView.context.getString(R.string.explorer_section_recommanded), null, null)
        }
    }

    /**
     * Document rows and loading rows each have right and left layouts, matching the parity set in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            //header layout -- Suggestion Header
            HEADER -> SuggestionsHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_scroll_suggestion, parent, false)
            )

            //section header
            SECTION -> SectionHeaderHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_section, parent, false)
                    .apply {
                        // The section header's background color is set in code after inflation.
                        setBackgroundColor(
                            ContextCompat.getColor(
                                parent.context,
                                R.color.background
                            )
                        )
                    }
            )

            //video right
            VIDEO_RIGHT -> ExplorerItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_row_right, parent, false)
            )

            //video left
            VIDEO_LEFT -> ExplorerItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_row_left, parent, false)
            )

            //video right (loading)
            VIDEO_RIGHT_LOADING -> PlaceholderHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_row_right_loading, parent, false)
            )
            //video left (loading)
            VIDEO_LEFT_LOADING -> PlaceholderHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_row_left_loading, parent, false)
            )

            //video small (loading)
            VIDEO_LOADING -> PlaceholderHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_row_small_loading, parent, false)
            )

            else -> ExplorerItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_explorer_row_small, parent, false)
            )
        }
    }
}
