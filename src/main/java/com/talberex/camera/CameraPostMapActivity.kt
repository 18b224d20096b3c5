/*
 * Lets the user choose a map location and returns it to the calling screen. onCreate inflates the
 * layout and connects the search field to the view model, then prepares the map once it loads.
 * Search results arrive in onSuccess or onError and are shown as rows; tapping a row looks up that
 * place and moves the camera there. The confirm button returns the coordinate under the centre of
 * the marker view. Request code 283 is used for the permission request, for its result and for the
 * settings screen.
 */
package com.talberex.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.upload.MapActivity
import app.upload.ConversationView

import com.google.android.material.snackbar.Snackbar
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.talberex.R
import com.talberex.common.models.NetworkError
import com.talberex.common.models.Place

import app.camera.PlaceSearchViewModel

import kotlinx.android.synthetic.main.activity_post_map.*
import kotlinx.android.synthetic.main.item_post_map_result.view.*

import app.support.AnalyticsTracker
import app.support.isPermissionPermanentlyDenied
import app.support.bold
import app.support.color
import app.support.showSettingsSnackbar
import app.support.styleSnackbar

import org.koin.androidx.viewmodel.ext.android.viewModel

class CameraPostMapActivity : MapActivity(), ConversationView<List<Place>> {

  companion object {
    /**
     * Both coordinates may be null. setupMapView reads them back with Double.MIN_VALUE as the
     * default that means no coordinate was given.
     */
    fun createIntent(context: Context, latitude: Double?, longitude: Double?): Intent {
      val intent = Intent(context, CameraPostMapActivity::class.java)
      intent.putExtra("extra_latitude", latitude)
      intent.putExtra("extra_longitude", longitude)
      return intent
    }
  }

  private var selectedPlace: Place? = null
  private val searchViewModel: PlaceSearchViewModel by viewModel()
  /**
   * Assigned on every text change. onSuccess reads it to style the part of each title that matches
   * the query.
   */
  private lateinit var query: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_post_map)

    mapView.onCreate(savedInstanceState)

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    toolbar.setNavigationIcon(R.drawable.ic_cross_white)

    // Subscribes to the view model's search results. The onSuccess and onError overrides below are
    // this class's handlers for them.
    observe(searchViewModel.getSearchResults())

    // Moving focus to the confirm button stops the search field from taking focus when the screen
    // opens. The cursor appears only after the field is tapped.
    editSearch.clearFocus()
    buttonConfirm.requestFocus()
    editSearch.setOnClickListener { editSearch.isCursorVisible = true }

    editSearch.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        query = s.toString()
        // Every edit, deletions included, starts a new search with the full current text.
        searchViewModel.search(query)
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    buttonConfirm.setOnClickListener { returnSelectedPlace() }

    setupMapView()
  }

  private fun setupMapView() {
    mapView.getMapAsync { mapboxMap ->
      onMapReady(mapboxMap)

      // A missing extras bundle and a missing key both give Double.MIN_VALUE. In that case the
      // camera keeps its default position and onLocationEnabled may move it instead.
      val lat = intent.extras?.getDouble("extra_latitude", Double.MIN_VALUE) ?: Double.MIN_VALUE
      val lon = intent.extras?.getDouble("extra_longitude", Double.MIN_VALUE) ?: Double.MIN_VALUE

      // Double.MIN_VALUE marks a coordinate that was not passed in
      if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {
        val latLng = LatLng(lat, lon)
        val cameraPosition =
            CameraPosition.Builder()
                .target(latLng)
                .zoom(12.toDouble())
                .build()
        mapboxMap.cameraPosition = cameraPosition
      }

      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
          PERMISSION_GRANTED) {
        enableLocation()
      } else {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 283)
      }
      fabRecenter.setOnClickListener {
        AnalyticsTracker.logEvent("Clicked", "Map_Recenter")
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 283)
        } else {
          // Enables location only if it is off, so repeated taps do not enable it again.
          if (!mapboxMap.locationComponent.isLocationComponentEnabled()) {
            enableLocation()
          }
          // The last known location can be null just after location is enabled. In that case the
          // tap moves nothing.
          mapboxMap.locationComponent.getLastKnownLocation()?.let { location ->
            mapboxMap.easeCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        location.latitude,
                        location.longitude
                    ),
                    12.toDouble()
                )
            )
          }
        }
      }

      fabMapAction.setOnClickListener { toggleMapStyle() }
    }
  }

  /**
   * The marker's centre comes from its own left/top and size, using integer division. For example,
   * left 500 and width 41 give x = 520. That point is projected to map coordinates. If the map is
   * not ready yet, nothing is returned and the activity stays open. placeId and placeTitle are
   * null until a search row has been picked, and they are not cleared when the map is moved.
   */
  private fun returnSelectedPlace() {
    // Screen position of the centre of the marker
    val coords = floatArrayOf(
        (marker.getLeft() + marker.getWidth() /
            2).toFloat(),
        (marker.getTop() + marker.getHeight() /
            2).toFloat()
    )
    mapboxMap?.let {
      val returnIntent = Intent()
      returnIntent.putExtra("latitude", it.projection.fromScreenLocation(PointF(coords[0], coords[1])).latitude)
      returnIntent.putExtra("longitude", it.projection.fromScreenLocation(PointF(coords[0], coords[1])).longitude)
      returnIntent.putExtra("placeId", selectedPlace?.id)
      returnIntent.putExtra("placeTitle", selectedPlace?.title)
      setResult(RESULT_OK, returnIntent)
      supportFinishAfterTransition()
    }
  }

  private fun searchPlaces(query: String) {
    // A null place leaves the camera, selectedPlace and the results panel unchanged. The keyboard
    // is hidden straight away, without waiting for this callback.
    searchViewModel.getPlace(query) { place ->
      if (place != null) {
        selectedPlace = place;
        val position = CameraPosition.Builder().target(LatLng(place.latitude, place.longitude))
            .zoom(13.0).build()
        mapboxMap?.cameraPosition = position
        scrollSearch.visibility = View.GONE
      }
    }
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        editSearch.windowToken, 0
    )
  }

  @SuppressLint("MissingPermission") override fun onLocationEnabled() {
    // Moves to the user's location only when extras exist and no latitude was passed in, so passed
    // coordinates take priority. Only the latitude extra is checked.
    mapboxMap?.locationComponent?.getLastKnownLocation()?.let { location ->
      if (intent.extras != null && intent.extras!!.getDouble("extra_latitude",
              Double.MIN_VALUE) ==
          Double.MIN_VALUE) {
        mapboxMap?.easeCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    location.latitude,
                    location.longitude
                ),
                12.toDouble()
            )
        )
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
      grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The settings snackbar appears only after a permanent denial. An ordinary denial does nothing
    // here.
    if (requestCode == 283 &&
        isPermissionPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
      showSettingsSnackbar(container, ::openSetting)
    }
  }

  private fun openSetting() {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    startActivityForResult(intent, 283)
  }

  override fun getScreenName(): String {
    return "Map Post form"
  }

  /**
   * Hides the results panel so stale rows are not left showing after a failed search.
   */
  override fun onError(error: NetworkError) {
    scrollSearch.visibility = View.GONE
    Snackbar.make(mapView, error.defaultErrorMessage(), Snackbar.LENGTH_SHORT).styleSnackbar().show()
  }

  override  fun onSuccess(result: List<Place>) {
    // Clears earlier rows so each result list replaces the last one instead of adding to it.
    layoutResults.removeAllViews()
    result.forEachIndexed { index, place ->
      val view = LayoutInflater.from(applicationContext).inflate(
          R.layout.item_post_map_result, layoutResults, false
      )
      val ss = SpannableString(place.title)
      // The title's styling is based on the query text stored by the text watcher.
      ss.bold(query)
      val color = ResourcesCompat.getColor(resources, android.R.color.white, theme)
      ss.color(color, query)
      view.text.text = ss
      view.tag = place.id
      // The last row hides its separator. With 3 results, only the row at index 2 has no
      // separator.
      view.separator.visibility = if (index == result.lastIndex) View.GONE else View.VISIBLE
      // The place id, not its title, is passed to searchPlaces as the lookup string.
      view.setOnClickListener { searchPlaces(place.id) }

      layoutResults.addView(view)
    }
    // An empty result list hides the panel.
    scrollSearch.visibility = if (result.isEmpty()) View.GONE else View.VISIBLE
  }

}
