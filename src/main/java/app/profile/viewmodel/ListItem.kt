/*
 * Models list rows as either a titled section heading or a wrapped document.
 */
package app.profile.viewmodel

import com.talberex.common.models.Document

sealed class ListItem {
    data class SectionItem(val title: String) : ListItem()
    data class DocumentItem(val document: Document) : ListItem()
}
