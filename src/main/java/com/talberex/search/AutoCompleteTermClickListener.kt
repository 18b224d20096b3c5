package com.talberex.search

import android.view.View
import com.talberex.common.models.AutoCompleteResult
import app.support.AnalyticsTracker

/**
 * AutoComplete onTermSelected listener
 */
class AutoCompleteTermClickListener(private val result: AutoCompleteResult, private val activity : SearchActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.viewModel.searchParams.searchText = result.title
        if (activity.viewModel.searchParams.latitude != null && activity.viewModel.searchParams.longitude != null) {
            val zoom = if (activity.intent.hasExtra("extra_zoom"))
                activity.intent.extras?.getDouble("extra_zoom") else null
            // At low zoom only the text, categories, type, position and tags are kept
            if ((zoom ?: 0.0) < 2.5) {
                val searchQuery = activity.viewModel.searchParams.copy()
                activity.viewModel.searchParams.apply {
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
                SearchMapActivity.newIntent(
                    activity.applicationContext,
                    searchQuery = activity.viewModel.searchParams,
                    zoom = zoom
                )
            )
        } else {
            activity.viewModel.showResults()
            activity.etSearchBar.setText(result.title)
            activity.etSearchBar.setSelection(activity.etSearchBar.length())
            activity.showResultsFrom()
        }
        AnalyticsTracker.logEvent("Clicked", "AutoComplete_Select_Term")
    }
}
