/*
 * Applies a chosen search term: the text is written into the shared view model's searchParams, and
 * if a position is already set the map search opens with those params, otherwise the list search
 * is refreshed in place and the search box updated.
 */
package com.talberex.search

import android.view.View
import com.talberex.common.models.AutoCompleteResult
import app.support.AnalyticsTracker
import kotlinx.android.synthetic.main.activity_search.*

/**
 * AutoComplete onTermSelected listener
 */
class AutoCompleteTermClickListener(private val result: AutoCompleteResult, private val activity : SearchActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.searchViewModel.searchParams.searchText = result.title
        if (activity.searchViewModel.searchParams.latitude != null && activity.searchViewModel.searchParams.longitude != null) {
            // Zoom is null when the launching intent has no extra_zoom; it then counts as 0.0
            // below, so the params get trimmed.
            val zoom = if (activity.intent.hasExtra("extra_zoom"))
                activity.intent.extras?.getDouble("extra_zoom") else null
            // At low zoom only the text, categories, type, position and tags are kept
            if ((zoom ?: 0.0) < 2.5) {
                // The copy keeps the old values while clear() wipes the live params; with zoom 2.0
                // every other filter is dropped, with 3.0 all of them stay.
                val searchQuery = activity.searchViewModel.searchParams.copy()
                activity.searchViewModel.searchParams.apply {
                    clear()
                    searchText = searchQuery.searchText
                    categs = searchQuery.categs
                    type = searchQuery.type
                    latitude = searchQuery.latitude
                    longitude = searchQuery.longitude
                    tags = searchQuery.tags
                }
            }
            activity.startActivity(
                SearchMapActivity.createIntent(
                    activity.applicationContext,
                    searchQuery = activity.searchViewModel.searchParams,
                    zoomLevel = zoom
                )
            )
        } else {
            activity.searchViewModel.refreshSearch()
            activity.editSearch.setText(result.title)
            activity.editSearch.setSelection(activity.editSearch.length())
            activity.showResults()
        }
        AnalyticsTracker.logEvent("Clicked", "AutoComplete_Select_Term")
    }
}
