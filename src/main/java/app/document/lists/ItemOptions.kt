/*
 * Bundles optional settings for an item: document and author handlers, boolean flags, a map view,
 * strings tied to comment actions and a search pair. Every field defaults to null, so callers pass
 * only the fields they set.
 */
package app.document.lists

import android.view.View
import app.document.detail.DocumentHandler
import app.document.detail.ProfileHandler

class ItemOptions(
    val entity: DocumentHandler? = null,
    val author: ProfileHandler? = null,
    val follow: Boolean? = null,
    val like: Boolean? = null,
    val likers: Boolean? = null,
    val addToList: Boolean? = null,
    val share: Boolean? = null,
    val mapView: View? = null,
    val translate: Boolean? = null,
    val report: Boolean? = null,
    val comments: Boolean? = null,
    val allComments: Boolean? = null,
    val replyTo: String? = null,
    val likeComment: String? = null,
    val dislikeComment: String? = null,
    val highlightComment: String? = null,
    val search: Pair<String, List<String>>? = null
)
