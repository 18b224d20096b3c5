/*
 * Carries where a clicked notification leads; handleClick acts on the first non-null field in its
 * own order.
 */
package notifications2

import app.document.detail.DocumentHandler
import app.document.detail.ProfileHandler
import com.talberex.common.models.User

class NotificationTarget(val profileLink: ProfileHandler? = null, val name: String? = null,
    val documentLink: DocumentHandler? = null, val user: User? = null, val notificationId: String? = null)
