/*
 * Toggles one type in FiltersActivity.selectedTypes, keyed by the clicked view's tag, and tints
 * the given text view white when selected or white_40 when deselected; only selecting is logged.
 */
package com.talberex.search

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.talberex.R
import app.support.AnalyticsTracker

/**
 * Type Filter Listener to select/deselect types in the list
 */
class TypeFilterClickListener(private val textView: TextView, private val activity : FiltersActivity) : View.OnClickListener {
    /**
     * Invoke select/deselect a type and coloring the text view
     */
    override fun onClick(view: View) {
        if (activity.selectedTypes.contains(view.tag)) {
            textView.backgroundTintList =
                ColorStateList.valueOf(ResourcesCompat.getColor(activity.resources, R.color.white_40, activity.theme))
            activity.selectedTypes.remove(view.tag)
        } else {
            textView.backgroundTintList =
                ColorStateList.valueOf(ResourcesCompat.getColor(activity.resources, android.R.color.white, activity.theme))
            // Selecting needs a String tag because of this cast, while contains and remove above
            // compare the tag as it is.
            activity.selectedTypes.add(view.tag as String)
            AnalyticsTracker.logEvent("Clicked", "Filters - Select Type")
        }
    }
}
