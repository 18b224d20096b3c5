package notifications2

import app.document.detail.DocumentHandler
import com.talberex.common.models.Badge
import com.talberex.common.models.User
import com.talberex.user.views.ProfileFragment.Tab

/**
 * Carries the data for a profile header. Every field is nullable and defaults to null, so callers
 * pass only the values they have.
 */
class ProfileHeaderState(
    val header: DocumentHandler? = null,
    val profileTab: Tab? = null,
    val text: String? = null,
    val owner: User? = null,
    val otherUser: User? = null,
    val following: Boolean? = null,
    val badges: List<Badge>? = null
)
