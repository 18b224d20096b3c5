/*
 * Shows one document's GPS location on a map screen. createIntent packs the document into an
 * Intent extra, and onCreate reads it back, finishing at once if it is missing. onCreate then
 * inflates the layout, sets the title and starts the asynchronous map setup. When the map is
 * ready, the camera centers on the document at zoom 12, the base class receives the map, and the
 * buttons are wired. A coroutine, cancelled in onDestroy, adds the marker half a second later.
 */
package com.talberex.document.views

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.talberex.R
import app.di.ViewIds
import app.upload.MapActivity
import app.api.SearchRepository.SearchQuery
import com.talberex.common.models.Document
import com.talberex.search.SearchMapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentMapActivity : MapActivity() {

    /**
     * Assigned in onCreate before setupMap runs, so the map callback and openSearch always see it.
     */
    private lateinit var document: Document

    /**
     * Kept so onDestroy can cancel a marker coroutine that is still pending.
     */
    private var markerJob: Job? = null

    private fun setupMap() {
        findViewById<MapView>(ViewIds.mapView)
                .getMapAsync(object : OnMapReadyCallback {
                    override fun onMapReady(mapboxMap: MapboxMap) {

                        // The non-null assertions throw if either coordinate is null, so this
                        // screen must only be opened for documents that have both.
                        val latitude = document.gpsLatitude!!
                        val longitude = document.gpsLongitude!!
                        val position = LatLng(latitude, longitude)
                        val newPosition = CameraPosition.Builder()
                                .target(position)
                                .zoom(12.0)
                                .build()
                        val pinIcon = IconFactory.getInstance(this@DocumentMapActivity).fromResource(R.drawable.ic_presence)

                        mapboxMap.setCameraPosition(newPosition)
                        // The camera is positioned before the base class handles the map, so that
                        // handler starts from the document's location.
                        this@DocumentMapActivity.onMapReady(mapboxMap)
                        // The location layer is enabled only when fine location was already
                        // granted; no permission is requested here.
                        if (ContextCompat.checkSelfPermission(
                                        this@DocumentMapActivity,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                ) == PackageManager.PERMISSION_GRANTED) {
                            enableLocation()
                        }


                        findViewById<FloatingActionButton>(ViewIds.buttonSearch)
                                .setOnClickListener { openSearch() }

                        findViewById<FloatingActionButton>(ViewIds.buttonLayers)
                                .setOnClickListener { toggleMapStyle() }

                        // Adds the document's marker after a short delay, on the main thread
                        markerJob = GlobalScope.launch {
                            delay(500)
                            // The delay runs on a background dispatcher, so the code switches to
                            // Main because addMarker touches the map view.
                            withContext(Dispatchers.Main) {
                                val markerViewOptions = MarkerOptions()
                                markerViewOptions.position(position)
                                markerViewOptions.icon(pinIcon)
                                mapboxMap.addMarker(markerViewOptions)
                            }
                        }
                    }
                })
    }

    private fun openSearch() {

        // Screen point at the center of the map view
        val centerPoint = PointF(((findViewById<MapView>(ViewIds.mapView).right + findViewById<MapView>(ViewIds.mapView).left) / 2).toFloat(), ((findViewById<MapView>(ViewIds.mapView).bottom + findViewById<MapView>(ViewIds.mapView).top) / 2).toFloat())
        // Converts the center pixel to coordinates; a view spanning 0 to 1080 horizontally gives x
        // = 540. If the map is not yet available, this is null and the document's own coordinates
        // are sent instead.
        val latLng = getMapboxMap()?.projection?.fromScreenLocation(centerPoint)

        startActivity(
                SearchMapActivity.createIntent(
                        applicationContext,
                        searchQuery = SearchQuery(
                                latitude = latLng?.latitude ?: document.gpsLatitude,
                                longitude = latLng?.longitude ?: document.gpsLongitude
                        ),
                        zoomLevel = getMapboxMap()?.cameraPosition?.zoom
                )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key must match the one used in createIntent.
        val document = intent.extras?.getParcelable<Document>("extra_document")
        if (document == null) {
            finish()
            return
        }

        this.document = document

        setContentView(R.layout.activity_document_map)

        findViewById<MapView>(ViewIds.mapView).onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // TextUtils.isEmpty also treats null as empty, so a missing location name falls back to
        // the document title.
        title = if (TextUtils.isEmpty(document.locationName)) document.title else document.locationName

        setupMap()
    }

    override fun onDestroy() {
        // Cancelling first keeps a delayed marker from being added after the activity is
        // destroyed.
        markerJob?.cancel()
        markerJob = null
        super.onDestroy()
    }

    override fun getScreenName(): String {
        return "Map document"
    }

    companion object {
        /**
         * This stores the document under the same key that onCreate reads.
         */
        fun createIntent(context: Context, document: Document): Intent {
            val intent = Intent(context, DocumentMapActivity::class.java)
            intent.putExtra("extra_document", document)
            return intent
        }
    }
}
