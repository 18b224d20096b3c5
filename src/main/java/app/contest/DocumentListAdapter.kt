/*
 * Shared base for the contest adapters. It holds a mixed list of section headers and documents,
 * finds documents by id to remove or update them, and maps section items to TYPE_SECTION and all
 * other items to TYPE_DOCUMENT.
 */
package app.contest

import com.talberex.common.models.Document
import com.talberex.common.views.ItemListAdapter

abstract class DocumentListAdapter : ItemListAdapter<ListItem>() {

    fun removeDocument(document: Document) {
        var position = items.indexOfFirst {
            it is ListItem.DocumentItem && it.document.id == document.id
        }
        // Each removal is announced before the next list change, so RecyclerView sees indices that
        // match the list at every step.
        if (position > -1) {
            items.removeAt(position)
            notifyItemRemoved(position)
            // Removes a section left with no documents. For [Section A, Doc 1, Section B, Doc 2],
            // removing Doc 1 at index 1 leaves A followed by B, so A at index 0 is removed too.
            // Removing index 0 is never followed by a section check because getOrNull(-1) is null.
            if (items.getOrNull(position - 1) is ListItem.SectionItem &&
                    (items.getOrNull(position) is ListItem.SectionItem || items.getOrNull(position) == null)) {
                items.removeAt(position - 1)
                notifyItemRemoved(position - 1)
            }
        }
    }

    fun updateDocument(document: Document) {
        // Only the first item with a matching id is replaced.
        var position = items.indexOfFirst {
            it is ListItem.DocumentItem && it.document.id == document.id
        }
        if (position > -1) {
            items[position] = ListItem.DocumentItem(document)
            notifyItemChanged(position)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is ListItem.SectionItem) 0 else 1
    }

    companion object {
        const val TYPE_SECTION = 0
        const val TYPE_DOCUMENT = 1
    }
}
