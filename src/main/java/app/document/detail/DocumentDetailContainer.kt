package app.document.detail

import com.talberex.common.models.Document

data class DocumentDetailContainer(
        val document1: Document,
        val document2: Document? = null,
        val isSmall: Boolean
)
