/*
 * Bundles one required document and up to two optional documents into one list item.
 */
package app.holders

import com.talberex.common.models.Document

data class DocumentContainer (
    val document1: Document,
    val document2: Document? = null,
    val document3: Document? = null
)
