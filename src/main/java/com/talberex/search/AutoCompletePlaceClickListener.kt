/*
 * Opens the map search for a chosen place: the result's viewport becomes a pair of corner points,
 * their centroid becomes the query centre, and the corners plus the place id go into a SearchQuery
 * that starts SearchMapActivity at zoom 5.0, after which the click is logged.
 */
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
        val bounds = activity.run { result.viewPort.toLatLngBounds() }
        // If the viewport gives no bounds, the centroid and every corner coordinate stay null,
        // leaving placeId as the only location in the query.
        val centroid = bounds?.let {
            GeometryUtils.centroid(listOf(it.first, it.second))
        }
        activity.startActivity(
            SearchMapActivity.createIntent(
                activity.applicationContext,
                searchQuery = SearchRepository.SearchQuery(
                    latitude = centroid?.latitude,
                    longitude = centroid?.longitude,
                    latitudeBottomRight = bounds?.first?.latitude,
                    latitudeTopLeft = bounds?.second?.latitude,
                    longitudeTopLeft = bounds?.first?.longitude,
                    longitudeBottomRight = bounds?.second?.longitude,
                    placeId = result.id
                ), zoomLevel = 5.0)
        )
        AnalyticsTracker.logEvent("Clicked", "AutoComplete_Select_Place")
    }
}
