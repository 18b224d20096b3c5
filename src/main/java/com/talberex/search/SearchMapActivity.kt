/*
 * Shows search results on a map, keeping individual markers, a bottom ViewPager of document cards
 * and a clustered GeoJSON source named world in step. onCreate fills items and search parameters
 * from the intent or the saved bundle. It then calls getMap, whose ready callback chooses a camera
 * position and a start path, and setupViews, which wires the buttons and the pager. Searches go
 * through searchViewModel and come back through onSuccess or onError, which rebuild items, markers
 * and the pager. Selection lives in itemSelected and in the markers map keyed by item id, which
 * marker taps, pager swipes and onDocumentTapped all read and rewrite.
 */
package com.talberex.search

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import app.api.SearchRepository

import app.upload.ConversationView
import app.upload.MapActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.MapItem
import com.talberex.common.models.NetworkError
import com.talberex.document.views.DocumentSwitchActivity

import kotlinx.android.synthetic.main.activity_search_map.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import search.MapDocumentPagerAdapter
import search.SearchViewModel

import app.support.AnalyticsTracker
import app.support.ViewUtils

/**
 * onSuccess and onError are the ConversationView callbacks for a List<MapItem> result; both reset
 * the progress spinner and the list button.
 */
class SearchMapActivity : MapActivity(), ConversationView<List<MapItem>> {

    /**
     * Built on first use with LazyThreadSafetyMode.NONE, which adds no locking, so it must only be
     * touched from the main thread, as every use here is.
     */
    private val searchViewModel: SearchViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        SearchMapViewModelLazy(this, null, null)
    )

    /**
     * Assigned once in setupViews; onDocumentTapped reads its items to build the previous and next
     * document lists.
     */
    private lateinit var adapter: MapDocumentPagerAdapter
    /**
     * Set when a single unclustered point is tapped, so the next onSuccess selects that item
     * instead of the first result; every new search path clears it first.
     */
    private var pendingItem: MapItem? = null
    /**
     * True after addLayers and false after removeLayers; the reset button, the remove-markers
     * button and onSaveInstanceState read it to decide whether the cluster layers must be added
     * again.
     */
    private var layersAdded: Boolean = false
    /**
     * Set in onSaveInstanceState when the world source existed, and consumed once in onResume to
     * rebuild it.
     */
    private var worldRemovedOnSave: Boolean = false
    /**
     * Remembers whether the cluster layers were showing at save time, because removeLayers in
     * onSaveInstanceState resets layersAdded.
     */
    private var worldLayersRemovedOnSave: Boolean = false

    /**
     * Must be set before updateMarkers or onDocumentTapped run, since they read it without an
     * isInitialized check; getMap and onSuccess set it whenever items is non-empty.
     */
    private lateinit var itemSelected: MapItem
    /**
     * Current result list, capped at 500 by onSuccess; the pager adapters are given this same
     * list, so clearing and refilling it changes what they show.
     */
    private val items = mutableListOf<MapItem>()

    /**
     * Color of the highlighted marker; addMarker compares its color argument against this value to
     * pick the location icon.
     */
    private val cherryColor: Int by lazy {
        ResourcesCompat.getColor(
            resources,
            R.color.cherry,
            theme
        )
    }
    /**
     * Color passed for markers that are not selected; any color other than cherryColor gets the
     * default marker bitmap.
     */
    private val whiteColor: Int by lazy {
        ResourcesCompat.getColor(resources, android.R.color.white, theme)
    }
    /**
     * Maps item id to the marker last added for it; addMarker overwrites the entry each time, so
     * removing a marker from the map must happen before it is re-added.
     */
    private val markers: MutableMap<String, Marker> = mutableMapOf()
    private val annotationManager: IconFactory by lazy {
        IconFactory.getInstance(this@SearchMapActivity)
    }

    override fun getScreenName() = "Result Map"

    /**
     * Registers the marker bitmap as the style image cross-icon-id used by the unclustered-points
     * layer, then adds a clustered GeoJSON source named world with one point per item. Each point
     * carries id, title, userId and userName, and the map click listener reads id back from the
     * tapped point. Points merge into clusters within a 100-pixel radius up to zoom 19.
     */
    private fun updateWorldSource(tripItems: List<MapItem>) {
        val icon = (BitmapUtils.getBitmapFromDrawable(resources.getDrawable(R.drawable.ic_marker_default_new)))
        // If either the bitmap or the style is missing, the image is not registered and the source
        // is still added.
        icon?.let { itIcon -> mapboxMap?.let { itMap -> itMap.style?.addImage("cross-icon-id", itIcon) } }
        val features = ArrayList<Feature>(tripItems.size)
        tripItems.forEach {
            val properties = JsonObject()
            properties.addProperty("id", it.id)
            properties.addProperty("title", it.title)
            properties.addProperty("userId", it.userId)
            properties.addProperty("userName", it.userName)
            // Point.fromLngLat takes longitude first, unlike the LatLng(lat, long) used for
            // markers and the camera.
            features.add(Feature.fromGeometry(Point.fromLngLat(it.long, it.lat), properties))
        }

        mapboxMap?.style?.addSource(
            GeoJsonSource(
                "world",
                FeatureCollection.fromFeatures(features),
                GeoJsonOptions().withCluster(true).withClusterMaxZoom(19).withClusterRadius(100)
            )
        )
    }

    /**
     * Failure path of a search: shows the list button and the no-results hint, collapses the
     * pager, stops the spinner and shows the error message in a snackbar.
     */
    override fun onError(error: NetworkError) {
        buttonList.isVisible = true
        infoNoResults.isVisible = true
        hideViewPager()
        progressSearch.visibility = View.INVISIBLE
        ViewUtils.styleSnackbar(
            Snackbar.make(mapView, error.defaultErrorMessage(), Snackbar.LENGTH_SHORT)
        ).show()
        AnalyticsTracker.logEvent("Clicked", "Error_50x_Close")
    }

    /**
     * Adds three kinds of layers over dataSource: a symbol layer for single points, one circle
     * layer per entry of layers for clusters, and a text layer with the cluster size. It then
     * marks layersAdded, collapses the pager and hides the no-results hint. The layer ids must
     * stay in step with removeLayers, which removes count, cluster-0 and unclustered-points by
     * name.
     */
    private fun addLayers(dataSource: String) {
        // Each pair is a minimum point_count and a circle color; the filters below expect
        // thresholds in falling order, because later entries are capped by the previous threshold.
        val layers = arrayOf(
            0 to ContextCompat.getColor(this, R.color.colorPrimary)
        )

        val layer = SymbolLayer(
            "unclustered-points",
            dataSource
        )
        layer.setProperties(
            PropertyFactory.iconImage("cross-icon-id"),
            PropertyFactory.iconSize(
                Expression.division(Expression.get("mag"), Expression.literal(4.0f))
            ),
            PropertyFactory.iconColor(
                Expression.interpolate(
                    Expression.exponential(1),
                    Expression.get("mag"),
                    Expression.stop(2.0, Expression.rgb(0, 255, 0)),
                    Expression.stop(4.5, Expression.rgb(0, 0, 255)),
                    Expression.stop(7.0, Expression.rgb(255, 0, 0))
                )
            )
        )

        // Clustered features carry point_count, so this filter keeps only single items in the icon
        // layer.
        layer.setFilter(Expression.not(Expression.has("point_count")))
        mapboxMap?.style?.addLayer(layer)

        // With the single pair (0, primary color) only the i == 0 branch runs: point_count >= 0
        // matches every cluster, so all clusters get one 18-pixel circle in the primary color.
        for (i in 0 until layers.size) {
            val circles = CircleLayer("cluster-$i", dataSource)
            circles.setProperties(
                PropertyFactory.circleColor(
                    layers[i].second
                ),
                PropertyFactory.circleRadius(18f)
            )
            val pointCount = Expression.toNumber(Expression.get("point_count"))
            circles.setFilter(
                if (i == 0) Expression.all(Expression.has("point_count"), Expression.gte(pointCount, Expression.literal(layers[i].first))
                ) else Expression.all(
                    Expression.has("point_count"),
                    Expression.gt(pointCount, Expression.literal(layers[i].first)),
                    Expression.lt(pointCount, Expression.literal(layers[i - 1].first))
                )
            )
            mapboxMap?.style?.addLayer(circles)
        }

        // Draws each cluster's point_count as white 12-size text; with overlap and
        // ignore-placement both false, labels that would collide are hidden.
        val pointCount = SymbolLayer("count", dataSource)
        pointCount.setProperties(
            PropertyFactory.textField(Expression.toString(Expression.get("point_count"))),
            PropertyFactory.textSize(12f),
            PropertyFactory.textColor(Color.WHITE),
            PropertyFactory.textIgnorePlacement(false),
            PropertyFactory.textAllowOverlap(false)
        )
        mapboxMap?.style?.addLayer(pointCount)

        // removeLayers resets this flag; the reset button checks it so the layers are not added
        // twice.
        layersAdded = true
        hideViewPager()

        infoNoResults.isVisible = false

    }

    /**
     * If the pager sits exactly one height below its rest position, it slides up by that height;
     * otherwise it animates straight back to 0. Arrow rotation 0 marks the open state and 180 the
     * closed one, matching hideViewPager.
     */
    private fun showViewPager() {
        if (viewPager.translationY == viewPager.height.toFloat()) {
            viewPager.animate().translationYBy(-viewPager.height.toFloat()).setDuration(150).start()
        } else {
            viewPager.animate().translationY(0f).setDuration(150).start()
        }
        arrowMap.animate().rotation(0f).setDuration(150).start()
        viewPager.isVisible = true
    }

    /**
     * Projects the map view's corner edges to coordinates and writes them, with the camera center,
     * into searchParams. clear() wipes every field, so categs, type and searchText are saved first
     * and restored, while url and other fields are dropped. If the style, projection or camera
     * yields any null, the parameters stay unchanged.
     */
    private fun updateSearchBounds() {
        val topLeft = floatArrayOf(mapView.left.toFloat(), mapView.top.toFloat())
        val bottomRight = floatArrayOf(mapView.right.toFloat(), mapView.bottom.toFloat())

        val topLeftCoords = mapboxMap?.projection?.fromScreenLocation(PointF(topLeft[0], topLeft[1]))
        val bottomRightCoords = mapboxMap?.projection?.fromScreenLocation(PointF(bottomRight[0], bottomRight[1]))
        val centerLatitude = mapboxMap?.cameraPosition?.target?.latitude
        val centerLongitude = mapboxMap?.cameraPosition?.target?.longitude

        if (centerLatitude != null && centerLongitude != null && topLeftCoords != null && bottomRightCoords != null) {
            val currentSearchCategs = searchViewModel.searchParams.categs
            val currentSearchTypes = searchViewModel.searchParams.type
            val currentSearchString = searchViewModel.searchParams.searchText
            searchViewModel.searchParams.apply {
                clear()

                latitude = centerLatitude
                longitude = centerLongitude
                latitudeTopLeft = topLeftCoords.latitude
                longitudeTopLeft = topLeftCoords.longitude
                latitudeBottomRight = bottomRightCoords.latitude
                longitudeBottomRight = bottomRightCoords.longitude
                categs = currentSearchCategs
                type = currentSearchTypes
                searchText = currentSearchString
            }
        }
    }

    /**
     * Waits for the map, then picks one of five start paths: items passed in, a url search, a
     * saved bounding box, a text search when no center is known, or a center-only search. When a
     * bundle is present latitude and longitude stay null, so a recreated screen does not recenter
     * on the stored search.
     */
    private fun getMap(bundle: Bundle?) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                // getDouble returns 0.0 for a missing key, so 0.0 is treated as no saved zoom.
                val zoom = if (bundle != null && bundle.getDouble("zoom") != 0.0) {
                    bundle.getDouble("zoom")
                } else null
                val latitude = if (bundle == null) searchViewModel.searchParams.latitude else null
                val longitude = if (bundle == null) searchViewModel.searchParams.longitude else null

                // Items came with the intent or bundle: center on the first item at zoom 5, and
                // make it the selection before updateMarkers reads itemSelected.
                if (items.isNotEmpty()) {
                    val item: MapItem = items[0]
                    itemSelected = item

                    mapboxMap.cameraPosition =
                        CameraPosition.Builder()
                            .target(LatLng(item.lat, item.long))
                            .zoom(5.0)
                            .build()
                    // The delayed work runs on lifecycleScope, so it is cancelled if the activity
                    // is destroyed during the 500 ms wait.
                    lifecycleScope.launch {
                        delay(500)
                        updateMarkers()
                        progressLoading.isVisible = false
                        buttonList.isVisible = true
                        arrowMap.isVisible = true
                        showViewPager()
                        resetSearch.isVisible = true
                    }
                } else if (searchViewModel.searchParams.url != null) {
                    lifecycleScope.launch {
                        // Falls back to zoom 2.5 when the intent has no zoom extra.
                        val zoomLevel = if (intent.hasExtra("extra_zoom")) {
                            intent.getDoubleExtra("extra_zoom", 2.5)
                        } else 2.5
                        if (latitude != null && longitude != null) {
                            val position = CameraPosition.Builder()
                                .target(LatLng(latitude, longitude))
                                .zoom(zoomLevel)
                                .build()
                            mapboxMap.cameraPosition = position
                        }
                        delay(500)
                        val currentSearchCategs = searchViewModel.searchParams.categs
                        val currentSearchTypes = searchViewModel.searchParams.type
                        val currentSearchUrl = searchViewModel.searchParams.url
                        searchViewModel.searchParams.apply {
                            clear()

                            categs = currentSearchCategs
                            type = currentSearchTypes
                            url = currentSearchUrl
                        }
                        pendingItem = null
                        searchViewModel.mapSearchFromCoordinates()

                        buttonList.visibility = View.INVISIBLE
                        hideViewPager()
                        progressSearch.isVisible = true
                        infoNoResults.isVisible = false
                        progressLoading.isVisible = false
                    }

                } else if (searchViewModel.searchParams.latitudeBottomRight != null && searchViewModel.searchParams.longitudeBottomRight != null) {
                    if (latitude != null && longitude != null) {
                        val zoomLevel = if (intent.hasExtra("extra_zoom")) {
                            intent.extras?.getDouble("extra_zoom")
                        } else null
                        mapboxMap.cameraPosition =
                            CameraPosition.Builder()
                                .target(LatLng(latitude, longitude))
                                .zoom(zoomLevel ?: zoom ?: 2.5)
                                .build()
                    }
                    lifecycleScope.launch {
                        delay(500)
                        pendingItem = null
                        searchViewModel.mapSearchFromCoordinates()

                        buttonList.visibility = View.INVISIBLE
                        hideViewPager()
                        progressSearch.isVisible = true
                        infoNoResults.isVisible = false
                        progressLoading.isVisible = false
                    }
                } else if (latitude == null || longitude == null) {
                    if (searchViewModel.searchParams.searchText != null) {
                        progressLoading.isVisible = false
                        searchArea(searchViewModel.searchParams.searchText!!)
                    }
                } else {
                    val zoomLevel = if (intent.hasExtra("extra_zoom")) {
                        intent.extras?.getDouble("extra_zoom")
                    } else null
                    mapboxMap.cameraPosition =
                        CameraPosition.Builder()
                            .target(LatLng(latitude, longitude))
                            .zoom(zoomLevel ?: zoom ?: 2.5)
                            .build()

                    lifecycleScope.launch {
                        delay(500)
                        // At exactly 2.5 this calls resetSearch, whose own zoom > 2.5 test fails,
                        // so the search runs with the coordinates cleared rather than with the
                        // visible bounds.
                        if (mapboxMap.cameraPosition.zoom >= 2.5) {
                            resetSearch()
                        } else {
                            searchArea(searchViewModel.searchParams.searchText ?: "")
                        }
                        progressLoading.isVisible = false
                    }
                }

                // The 500 ms blocks launched above run only after this call and the listener setup
                // below have finished.
                this@SearchMapActivity.onMapReady(mapboxMap)
                // When the full item list arrives non-null it becomes the world source; cluster
                // layers are shown only when nothing was passed in and no center was given, which
                // is the worldwide view.
                searchViewModel.listMap {
                    if (it != null) {
                        updateWorldSource(it)
                        if (items.isEmpty() && latitude == null && longitude == null) {
                            addLayers("world")
                            progressLoading.isVisible = false
                        }
                    }
                }

                // Location is switched on only when permission was already granted; no prompt is
                // shown here.
                if (ContextCompat.checkSelfPermission(this@SearchMapActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    enableLocation()
                }


                buttonLocalisation.setOnClickListener {
                    AnalyticsTracker.logEvent("Clicked", "Map_Recenter")
                    if (ContextCompat.checkSelfPermission(
                            this@SearchMapActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // 283 is also the request code for the settings screen opened by
                        // openSetting, and both onRequestPermissionsResult and onActivityResult
                        // check for it.
                        ActivityCompat.requestPermissions(
                            this@SearchMapActivity,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            283
                        )
                    } else {
                        centerOnUserLocation(mapboxMap)
                    }
                }

                // layersAdded is captured before removeLayers resets it, so after the 500 ms delay
                // the world source and layers are rebuilt only if they were showing.
                removeMarkers.setOnClickListener {
                    val districtLayersAdded = layersAdded
                    removeLayers()
                    mapboxMap.style?.removeSource("world")
                    resetMarkers()
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(500)
                        if (districtLayersAdded) {
                            updateWorldSource(searchViewModel.getMapItems())
                            addLayers("world")
                        }
                    }
                }

                // Hit-tests only the unclustered-points layer at the tapped pixel, so taps on
                // clusters or empty map do nothing. The first feature's id is looked up in the
                // view model's full list off the main thread. A match starts a new area search
                // that will select this item. Returning true consumes the click.
                mapboxMap.addOnMapClickListener(object : MapboxMap.OnMapClickListener {
                    override fun onMapClick(point: LatLng): Boolean {
                        GlobalScope.launch(Dispatchers.Main) {
                            val pixel = mapboxMap.projection.toScreenLocation(point)
                            val features =
                                mapboxMap.queryRenderedFeatures(pixel, "unclustered-points")
                            if (features.isEmpty()) {
                                return@launch
                            }
                            // Despite the variable name, this holds the feature's id property.
                            val title = features[0].getStringProperty("id")
                            val titleItem = withContext(Dispatchers.Default) {
                                searchViewModel.getMapItems().firstOrNull { it.id == title }
                            }
                            if (titleItem != null) {
                                // resetSearch clears pendingItem, so the tapped item has to be
                                // stored after that call to survive until onSuccess.
                                resetSearch()
                                pendingItem = titleItem
                            }
                        }
                        return true
                    }
                })

                mapboxMap.addOnCameraMoveListener(object : MapboxMap.OnCameraMoveListener {
                    override fun onCameraMove() {
                        infoNoResults.isVisible = false
                    }
                })

                // After finding the key, pages to the item with that id. If no key matches, the
                // page stays where it is, but the pager still opens.
                mapboxMap.setOnMarkerClickListener(object : MapboxMap.OnMarkerClickListener {
                    override fun onMarkerClick(marker: Marker): Boolean {
                        // markers are matched through the id of their icon
                        val markerFound = markers.keys.firstOrNull {
                            markers[it]?.icon?.id == marker.icon?.id
                        }
                        val position = markerFound
                        items.firstOrNull { it.id == position }?.let {
                            viewPager.setCurrentItem(items.indexOf(it), true)
                        }
                        showViewPager()
                        AnalyticsTracker.logEvent("Clicked", "World Map - Tap on marker")
                        return true
                    }
                })
            }
        })
    }

    /**
     * Removes every tracked marker from the map and empties the id map, unlike updateMarkers,
     * which only removes the markers and relies on addMarker to overwrite the entries.
     */
    private fun resetMarkers() {
        markers.forEach { (_, it) -> mapboxMap?.removeMarker(it) }
        markers.clear()
    }

    /**
     * Removes only the layers addLayers creates with its single threshold; the world source is
     * removed separately where needed.
     */
    private fun removeLayers() {
        mapboxMap?.style?.removeLayer("count")
        mapboxMap?.style?.removeLayer("cluster-0")
        mapboxMap?.style?.removeLayer("unclustered-points")

        layersAdded = false
    }

    /**
     * Mirror of showViewPager: slides the pager down by its height and turns the arrow to 180.
     */
    private fun hideViewPager() {
        if (viewPager.translationY == 0f) {
            viewPager.animate().translationYBy(viewPager.height.toFloat()).setDuration(150).start()
        } else {
            viewPager.animate().translationY(viewPager.height.toFloat()).setDuration(150).start()
        }
        arrowMap.animate().rotation(180f).setDuration(150).start()
        viewPager.isVisible = false
    }

    /**
     * Opens the document viewer when a card image and its URL are supplied and the item is either
     * already selected with the pager open, or under the camera center (distanceTo returns meters,
     * so under 0.5 m). Otherwise, including every pager swipe, which passes nulls, it moves the
     * highlight from the old selection to item. In every case it ends by paging to item.
     */
    private fun onDocumentTapped(item: MapItem, imageView: View?, bigDocumentImage: String?) {
        mapboxMap?.let { mapboxMap ->

            if (imageView != null && bigDocumentImage != null &&
                ((itemSelected.id == item.id && viewPager.isVisible) ||
                    mapboxMap.cameraPosition.target.distanceTo(LatLng(item.lat, item.long)) < 0.5)
            ) {

                val options = ActivityOptions.makeSceneTransitionAnimation(
                    this@SearchMapActivity, imageView, "picture_transition"
                )

                //now we retrieve up to 100 documents to the left of the current document
                //and up to 100 documents to the right of the current document then pass them to document switch activity
                val currentIndex = adapter.items.indexOfFirst { it.id == item.id }
                // Example: with 250 adapter items and the tap at index 120, before holds the last
                // 100 of indexes 0 to 119, that is 20 to 119.
                val before = if (currentIndex > 0) adapter.items.take(currentIndex).map { Document.fromMapItem(it) }.takeLast(100) else emptyList()
                // In the same example after takes the last 129 items, indexes 121 to 249, keeps
                // the first 100 (121 to 220) and drops any already in before or equal to item. If
                // item is not in the adapter, before is empty and after is null.
                val after = if (currentIndex >= 0)
                        adapter.items.takeLast(adapter.items.size - currentIndex - 1).map {
                            Document.fromMapItem(it)
                        }.take(100).filter { !before.contains(it) && it.id != item.id }
                    else null


                startActivityForResult(
                    DocumentSwitchActivity.createIntent(
                        this@SearchMapActivity,
                        Document.fromMapItem(item), bigDocumentImage, previousDocuments = before, nextDocuments =  after),
                    REQUEST_CODE_DOCUMENT,
                    options.toBundle()
                )

                AnalyticsTracker.logEvent("Clicked", "Result_Map_Open_Doc")
            } else {
                // Nothing changes on the map when item is already selected.
                if (itemSelected.id != item.id) {
                    val zoom = mapboxMap.cameraPosition.zoom
                    //change last item selected back to default look.
                    val markerFound = markers[itemSelected.id]
                    if (markerFound != null) {
                        mapboxMap.removeMarker(markerFound)
                    }
                    // The previous selection is redrawn with the default icon at the current zoom,
                    // and its card's markerRed view is hidden; cards are found by a tag equal to
                    // the item id.
                    addMarker(itemSelected, whiteColor, 180, zoom)
                    viewPager.findViewWithTag<ConstraintLayout>(itemSelected.id)?.let {
                        val crossClose = it.findViewById<View>(R.id.markerRed)
                        crossClose.visibility = View.INVISIBLE
                    }

                    //update current item selected to highlighted position
                    itemSelected = item

                    val markerToHighLight = markers[item.id]
                    if (markerToHighLight != null) {
                        mapboxMap.removeMarker(markerToHighLight)
                    }
                    // Because itemSelected now equals item, addMarker also selects this marker and
                    // eases the camera to it at the current zoom.
                    addMarker(itemSelected, cherryColor, 270, zoom)

                    (viewPager.adapter as MapDocumentPagerAdapter).currentPosition = items.indexOf(itemSelected)
                    viewPager.findViewWithTag<ConstraintLayout>(itemSelected.id)?.let {
                        val crossClose = it.findViewById<View>(R.id.markerRed)
                        crossClose.isVisible = true
                    }
                }
            }

            // update view pager
            viewPager.setCurrentItem(items.indexOf(item), true)
        }
    }

    /**
     * Removes the existing markers from the map, then redraws every item, highlighting the one
     * whose id equals itemSelected. itemSelected must be initialised before the call.
     */
    private fun updateMarkers(zoom: Double = 5.0) {
        markers.forEach { (_, it) ->
            mapboxMap?.removeMarker(it)
        }
        items.forEachIndexed() { _, mapItem ->
            addMarker(
                mapItem, if (itemSelected.id == mapItem.id) cherryColor else whiteColor,
                if (itemSelected.id == mapItem.id) 270 else 180,
                zoom
            )
        }
    }

    /**
     * Picks the location icon when color equals cherryColor, otherwise the default marker bitmap
     * or, if that fails, the library's default marker. The marker is recorded under the item id
     * before being added. For the selected item it also selects the marker and eases the camera to
     * it over 500 ms at zoom; any other marker is deselected.
     */
    private fun addMarker(mapItem: MapItem, color: Int, z: Int, zoom: Double) {
        val icon = (BitmapUtils.getBitmapFromDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_marker_default_new)))
        val markerUnderItem = if (color == cherryColor) {
            annotationManager.fromResource(R.drawable.ic_location)
        } else {
            if (icon != null) annotationManager.fromBitmap(icon) else annotationManager.defaultMarker()
        }

        val markerOptions = MarkerOptions()
            .icon(markerUnderItem)
            .position(LatLng(mapItem.lat, mapItem.long))
        markers[mapItem.id] = markerOptions.marker
        mapboxMap?.addMarker(markerOptions)

        if (this::itemSelected.isInitialized && itemSelected.id == mapItem.id) {
            mapboxMap?.selectMarker(markerOptions.marker)
            val position = CameraPosition.Builder()
                .target(LatLng(itemSelected.lat, itemSelected.long))
                .zoom(zoom)
                .build()
            mapboxMap?.easeCamera(CameraUpdateFactory.newCameraPosition(position), 500)
        } else {
            mapboxMap?.deselectMarker(markerOptions.marker)
        }
    }

    /**
     * Opens this app's system settings page with request code 283, so onActivityResult re-checks
     * the location permission on return.
     */
    private fun openSetting() {
        val uri = Uri.fromParts("package", packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = uri
        }
        startActivityForResult(intent, 283)
    }

    /**
     * Wires the toolbar insets, pager and buttons, and starts observing map results; it also
     * creates the adapter field that onDocumentTapped relies on.
     */
    private fun setupViews() {
        // The filter badge shows when either categs or type is non-empty.
        activeFilters.isVisible =
                !(searchViewModel.searchParams.categs.isNullOrEmpty() && searchViewModel.searchParams.type.isNullOrEmpty())

        // Adds the status bar height to fixed margins of 8 dp for the toolbar and 80 dp for the
        // two buttons, so they stay below the status bar.
        toolbar.setOnApplyWindowInsetsListener { v, insets ->
            val statusBarInset = insets.systemWindowInsetTop
            v.updateLayoutParams<CoordinatorLayout.LayoutParams> {
                topMargin = ViewUtils.dpToPx(
                    this@SearchMapActivity,
                    8
                ) + statusBarInset
            }
            buttonLocalisation.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = ViewUtils.dpToPx(
                    this@SearchMapActivity,
                    80
                ) + statusBarInset
            }
            buttonSearch.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = statusBarInset + ViewUtils.dpToPx(
                    this@SearchMapActivity,
                    80
                )
            }
            insets
        }

        progressLoading.isVisible = true

        // The adapter shares the items list; taps on a card come back to onDocumentTapped with the
        // card's image view and image URL.
        adapter = MapDocumentPagerAdapter(applicationContext, items) { item, secondarySharedElement, url ->
            onDocumentTapped(item, secondarySharedElement, url)
        }
        viewPager.adapter = adapter
        viewPager.setPageMargin(ViewUtils.dpToPx(this, 10))
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener  {
            override fun onPageScrollStateChanged(position: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // A swipe passes no image, so it only moves the marker highlight and never opens the
            // viewer.
            override fun onPageSelected(position: Int) {
                onDocumentTapped(items[position], null, null)
            }
        })

        buttonSearch.setOnClickListener {
            resetSearch()
            AnalyticsTracker.logEvent("Clicked", "Result_Map_SearchArea")
        }

        // Bounds are taken from the map only when no center is set yet; the list screen gets at
        // most the first 100 items and the current zoom.
        buttonList.setOnClickListener {
            if (searchViewModel.searchParams.latitude == null) updateSearchBounds()
            AnalyticsTracker.logEvent("Clicked", "Result_Map_To_ListView")
            startActivity(
                SearchActivity.createIntent(
                    applicationContext,
                    searchViewModel.searchParams, items.take(100).map { Document.fromMapItem(it) },
                    zoom = mapboxMap?.cameraPosition?.zoom
                )
            )
        }

        observe(searchViewModel.getMapResults())

        // Filter changes come back through onActivityResult under REQUEST_CODE_FILTER.
        editSearchParams.setOnClickListener {
            val intent = FiltersActivity.createIntent(
                applicationContext,
                searchViewModel.searchParams.categs,
                null,
                searchViewModel.searchParams.type,
                3
            )
            startActivityForResult(
                intent,
                REQUEST_CODE_FILTER
            )
        }

        // updateSearchBounds runs first, so the search screen gets the visible area together with
        // the current text and filters.
        search.setOnClickListener {
            updateSearchBounds()
            val intent = SearchActivity.createIntent(
                applicationContext,
                searchViewModel.searchParams,
                openAutocomplete = true,
                zoom = mapboxMap?.cameraPosition?.zoom
            )
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this@SearchMapActivity, search, "search"
            )
            startActivity(intent, options.toBundle())
        }
        // An empty search shows the default toolbar label.
        search.text = searchViewModel.searchParams.searchText ?: getString(R.string.toolbar_search)

        // Below zoom 2.5 the camera zooms out to 1. All markers are removed, the world cluster
        // layers are restored if items exist and they are missing, and every search parameter is
        // cleared. No new search is started.
        resetSearch.setOnClickListener {
            if ((mapboxMap?.cameraPosition?.zoom ?: 1.0) < 2.5)
                mapboxMap?.easeCamera(CameraUpdateFactory.zoomTo(1.0), 500)
            markers.forEach { (_, it) -> mapboxMap?.removeMarker(it) }
            if (!layersAdded) {
                if (searchViewModel.getMapItems().isNotEmpty()) {
                    addLayers("world")
                }
            }
            resetSearch.visibility = View.INVISIBLE
            searchViewModel.searchParams.clear()
            activeFilters.isVisible = false
            search.text = getString(R.string.toolbar_search)
        }

        arrowMap.setOnClickListener {
            if (viewPager.isVisible) {
                hideViewPager()
            } else {
                showViewPager()
            }
        }
    }

    /**
     * Text search: the argument is stored as searchText, categs and type are kept, and every other
     * parameter is cleared before refreshMapSearch.
     */
    private fun searchArea(url: String) {
        pendingItem = null
        val currentSearchCategs = searchViewModel.searchParams.categs
        val currentSearchTypes = searchViewModel.searchParams.type
        searchViewModel.searchParams.apply {
            clear()

            searchText = url
            categs = currentSearchCategs
            type = currentSearchTypes
        }
        searchViewModel.refreshMapSearch()

        buttonList.visibility = View.INVISIBLE
        hideViewPager()
        progressSearch.isVisible = true
        infoNoResults.isVisible = false
    }

    /**
     * Above zoom 2.5 the search is limited to the visible area. At or below it, all coordinates
     * are cleared; with no map the zoom defaults to 1.0, which also clears them.
     */
    private fun resetSearch() {
        val zoom = mapboxMap?.cameraPosition?.zoom ?: 1.0
        if (zoom > 2.5) {
            updateSearchBounds()
        } else {
            searchViewModel.searchParams.apply {
                latitude = null
                longitude = null
                latitudeTopLeft = null
                longitudeTopLeft = null
                latitudeBottomRight = null
                longitudeBottomRight = null
            }
        }
        pendingItem = null
        searchViewModel.mapSearchFromCoordinates()

        buttonList.visibility = View.INVISIBLE
        hideViewPager()
        progressSearch.isVisible = true
        infoNoResults.isVisible = false
    }

    /**
     * Does nothing without a map; with no last known location the camera stays where it is,
     * otherwise it eases there at zoom 8.
     */
    private fun centerOnUserLocation(mapboxMap: MapboxMap?) {
        if (mapboxMap == null) return

        enableLocation()

        mapboxMap.locationComponent.lastKnownLocation?.let { location ->
            mapboxMap.easeCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(location.latitude, location.longitude),
                    8.0
                )
            )
        }
    }

    /**
     * Success path of a search. It drops the cluster layers, clears url so later searches do not
     * reuse it, keeps at most 500 results (800 results leave 500) and installs a new pager
     * adapter. The selection is the pending item if it is among the results, else the first item.
     */
    override fun onSuccess(result: List<MapItem>) {
        removeLayers()
        searchViewModel.searchParams.apply {
            url = null
        }
        resetSearch.isVisible = true
        items.clear()
        items.addAll(result.take(500))
        viewPager.adapter = MapDocumentPagerAdapter(applicationContext, items) { item, secondarySharedElement, url ->
            onDocumentTapped(item, secondarySharedElement, url)
        }
        if (items.isNotEmpty()) {
            itemSelected =
                    items.firstOrNull { it.id == pendingItem?.id } ?: items[0]
            // Markers are redrawn at the current zoom so the camera ease in addMarker does not
            // jump back to 5.
            val zoom = mapboxMap?.cameraPosition?.zoom ?: 5.0
            updateMarkers(zoom)
            showViewPager()
            arrowMap.isVisible = true
            (viewPager.adapter as MapDocumentPagerAdapter).currentPosition = items.indexOf(itemSelected)
            viewPager.setCurrentItem(items.indexOf(itemSelected), true)
        } else {
            // With no results, markers are taken off the map but their ids stay in the markers
            // map.
            markers.keys.forEach {
                markers[it]?.let { marker -> mapboxMap?.removeMarker(marker) }
            }
            buttonList.isVisible = true
            infoNoResults.isVisible = true
            hideViewPager()
        }

        progressSearch.visibility = View.INVISIBLE
        buttonList.isVisible = true
    }

    /**
     * 283 is the return from the settings page: center on the user only if permission is now
     * granted. For a filter result, both arrays must be present, as the non-null assertions throw
     * otherwise. Empty arrays become null and others are comma-joined, so ["a","b"] gives "a,b"; a
     * new search then runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 283) {
            if (ContextCompat.checkSelfPermission(
                    this@SearchMapActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            )
                centerOnUserLocation(mapboxMap)
        } else if (requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            val categories = data.getStringArrayExtra("extra_categories")!!
            val types = data.getStringArrayExtra("extra_types")!!
            searchViewModel.searchParams.apply {
                categs = if (categories.isEmpty()) null else categories.joinToString(",")
                type = if (types.isEmpty()) null else types.joinToString(",")
            }
            activeFilters.isVisible = searchViewModel.searchParams.categs != null || searchViewModel.searchParams.type != null
            resetSearch()
        }
    }

    /**
     * mapView.onCreate must receive the bundle before getMapAsync is used. A fresh start reads
     * items and the query from the intent, defaulting to an empty SearchQuery. A restore reads
     * only items from the bundle, leaving searchParams as the view model holds them.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_search_map)
        mapView.onCreate(bundle)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        if (bundle == null) {
            items.addAll(intent.extras?.getParcelableArrayList<MapItem>(EXTRA_ITEMS)
                ?.toMutableList().orEmpty())
            searchViewModel.searchParams = intent.extras?.getParcelable(EXTRA_SEARCH_QUERY) ?: SearchRepository.SearchQuery()
        } else {
            val listItems: List<MapItem>? =
                bundle.getParcelableArrayList<MapItem>(KEY_ITEMS)
                    ?.toList()
            if (listItems != null) {
                items.addAll(listItems)
            }
        }

        getMap(bundle)
        setupViews()
    }

    override fun onDocumentChanged(document: Document) {

    }

    /**
     * A new intent is handled by finishing this instance and starting a new one, so every field is
     * rebuilt from the intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finish()
        startActivity(intent)
    }

    /**
     * Only a permanent denial is handled here, with a snackbar that leads to openSetting; a grant
     * does not recenter the map.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 283) {

            if (ViewUtils.isPermissionPermanentlyDenied(
                    this@SearchMapActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                ViewUtils.showSettingsSnackbar(
                    container,
                    this::openSetting
                )
            }
        }
    }

    /**
     * Hides the loader once a map exists and rebuilds the world source, and its layers when they
     * were showing, after onSaveInstanceState removed them.
     */
    override fun onResume() {
        super.onResume()
        if (mapboxMap != null) {
            progressLoading.isVisible = false
        }
        if (worldRemovedOnSave) {
            worldRemovedOnSave = false
            updateWorldSource(searchViewModel.getMapItems())
            if (worldLayersRemovedOnSave) addLayers("world")
        }
    }

    /**
     * Saves items and the current zoom, which getMap reads back under zoom. It then records
     * whether the world source and layers existed before removing them; the flags are read first
     * because removeLayers resets layersAdded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ITEMS, ArrayList(items))
        mapboxMap?.cameraPosition?.zoom?.let { outState.putDouble("zoom", it) }

        worldRemovedOnSave = mapboxMap?.style?.getSource("world") != null
        worldLayersRemovedOnSave = layersAdded
        removeLayers()
        mapboxMap?.style?.removeSource("world")
    }

    /**
     * EXTRA_ZOOM must equal the literal extra_zoom that getMap reads from the intent.
     */
    companion object SearchIntentFactory {
        private const val EXTRA_ITEMS = "extra_items"
        private const val EXTRA_SEARCH_QUERY = "extra_search_query"
        private const val EXTRA_ZOOM = "extra_zoom"
        private const val KEY_ITEMS = "items"
        /**
         * Request code used when opening the document viewer from onDocumentTapped.
         */
        const val REQUEST_CODE_DOCUMENT = 837
        private const val REQUEST_CODE_FILTER = 42

        /**
         * Each argument left null adds no extra, so onCreate starts with no items and a default
         * SearchQuery.
         */
        fun createIntent(
            context: Context,
            items: List<MapItem>? = null,
            searchQuery: SearchRepository.SearchQuery? = null,
            zoomLevel: Double? = null
        ) = Intent(context,
            SearchMapActivity::class.java
        ).apply {
            items?.let {
                putParcelableArrayListExtra(EXTRA_ITEMS, ArrayList(it))
            }
            zoomLevel?.let {
                putExtra(EXTRA_ZOOM, it)
            }
            searchQuery?.let {
                putExtra(EXTRA_SEARCH_QUERY, searchQuery)
            }
        }
    }
}
