/*
 * Carries a home-section click to its callback; each sender shown fills one field and leaves the
 * rest null.
 */
package app.home.sections

import app.document.detail.DocumentHandler
import app.document.detail.ProfileHandler
import com.talberex.common.models.Section

class ItemEvent(
    val highlight: DocumentHandler? = null,
    val user: ProfileHandler? = null,
    val section: Section? = null,
    val secondSection: Section? = null
)
