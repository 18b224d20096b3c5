package app.contest

import com.talberex.common.models.Document

/**
 * This is a contest list row: either a document entry or a section title.
 */
sealed class ListItem {
    data class DocumentItem(val document: Document) : ListItem()

    data class SectionItem(val title: String) : ListItem()
}
