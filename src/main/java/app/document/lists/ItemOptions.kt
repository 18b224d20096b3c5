package app.document.lists

import android.view.View
import app.document.detail.DocumentHandler
import app.document.detail.ProfileHandler

class ItemOptions(
    val entity: DocumentHandler? = null,
    val author: ProfileHandler? = null,
    val enabled: Boolean? = null,
    val flagged: Boolean? = null,
    val hidden: Boolean? = null,
    val pinned: Boolean? = null,
    val locked: Boolean? = null,
    val anchorView: View? = null,
    val expanded: Boolean? = null,
    val selected: Boolean? = null,
    val visible: Boolean? = null,
    val highlighted: Boolean? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val summary: String? = null,
    val description: String? = null,
    val tags: Pair<String, List<String>>? = null
)
