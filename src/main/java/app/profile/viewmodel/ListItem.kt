package app.profile.viewmodel

import com.talberex.common.models.Document

sealed class ListItem {
    data class SectionModel(val title: String) : ListItem()
    data class DocumentModel(val document: Document) : ListItem()
}
