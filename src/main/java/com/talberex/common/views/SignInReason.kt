/*
 * Lists each action that needs a signed-in user, with the resources SignInRequiredDialog shows for
 * it.
 */
package com.talberex.common.views

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.talberex.R

/**
 * The annotations let lint check that each argument is a drawable or string resource id, and the
 * constant itself is passed back through SignInListener.onSignIn.
 */
enum class SignInReason(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int, @StringRes val contentRes: Int, @StringRes val buttonRes: Int) {
    ADDTOLIST(2131231127, R.string.modal_alert_lists_title, R.string.modal_alert_lists_content, R.string.modal_alert_connect_button),
    LIKE(2131231129, R.string.modal_alert_like_title, R.string.modal_alert_like_content, R.string.modal_alert_connect_button),
    /**
     * Uses the same resources as LIKE, so it looks the same on screen, but as a separate constant
     * it lets the listener tell the two cases apart.
     */
    LIKE_COMMENT(2131231129, R.string.modal_alert_like_title, R.string.modal_alert_like_content, R.string.modal_alert_connect_button),
    FOLLOW(2131231130, R.string.modal_alert_follow_title, R.string.modal_alert_follow_content, R.string.modal_alert_connect_button),
    CONTACT(2131231132, R.string.modal_alert_contact_title, R.string.modal_alert_contact_content, R.string.modal_alert_connect_button),
    FOLLOW_LIST(2131231127, R.string.modal_alert_follow_list_title, R.string.modal_alert_follow_list_content, R.string.modal_alert_connect_button),
    POST(2131231128, R.string.modal_alert_post_title, R.string.modal_alert_post_content, R.string.modal_alert_connect_button),
    /**
     * The only entry whose button text is not the connect label.
     */
    CONTEST(R.drawable.ic_icn_notavailable, R.string.modal_alert_contest_title, R.string.modal_alert_contest_content, R.string.modal_alert_contest_button)
}
