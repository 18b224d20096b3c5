/*
 * Opens the chosen user's profile, passing an empty id when the result has none, then logs the
 * click.
 */
package com.talberex.search

import android.view.View
import com.talberex.common.models.AutoCompleteResult
import app.support.AnalyticsTracker

/**
 * AutoComplete onUserSelected listener
 */
class AutoCompleteUserClickListener(private val result: AutoCompleteResult, private val activity : SearchActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.openProfile(result.id ?: "")
        AnalyticsTracker.logEvent("Clicked", "AutoComplete_Select_User")
    }
}
