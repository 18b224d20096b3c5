package com.talberex.search

import android.view.View
import app.api.SearchRepository
import com.talberex.common.models.AutoCompleteResult
import app.support.AnalyticsTracker
import app.support.GeometryUtils

/**
 * AutoComplete onPlaceSelected listener
 */
class AutoCompletePlaceClickListener(private val result: AutoCompleteResult, private val activity : SearchActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val bounds = activity.toLatLngBoundsFrom(result.viewPort)
        val centroid = bounds?.let {
            GeometryUtils.centroid(listOf(it.first, it.second))
        }
        activity.startActivity(
            SearchMapActivity.newIntent(
                activity.applicationContext,
                searchQuery = SearchRepository.SearchQuery(
                    latitude = centroid?.latitude,
                    longitude = centroid?.longitude,
                    minLatitude = bounds?.first?.latitude,
                    maxLatitude = bounds?.second?.latitude,
                    minLongitude = bounds?.first?.longitude,
                    maxLongitude = bounds?.second?.longitude,
                    placeId = result.id
                ), zoom = 5.0)
        )
        AnalyticsTracker.logEvent("Clicked", "AutoComplete_Select_Place")
    }
}
