/*
 * Groups one or two documents with a flag named small for the detail screen.
 */
package app.document.detail

import com.talberex.common.models.Document

data class DocumentDetailContainer(
        val firstDocument: Document,
        val secondDocument: Document? = null,
        val small: Boolean
)
