/*
 * Tests SearchMapActivity: the items in the visible map area as markers and pager pages, search
 * this area, filters and the text box, the world layer of every item, and the location button.
 * Tests open the map from the search tab's carousel or its autocomplete, add documents at chosen
 * coordinates, move the camera, then read the pager's items or the world layer's rendered points.
 * map() takes the map from getMapAsync and tap() sends touch events at a projected point. Started
 * intents are read from Robolectric's record.
 */
package com.talberex.search

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.api.SearchRepository
import app.holders.DiscoverFragment
import com.google.gson.JsonArray
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.MapItem
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.home.activities.MainActivity
import kotlinx.android.synthetic.main.activity_search_map.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import search.MapDocumentPagerAdapter
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J6: the map search: items in view as markers and pages, search this area, filters, the text box, the world layer, location. */
@RunWith(RobolectricTestRunner::class)
class SearchMapTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** A published document made for the test, a copy of d-1 (a sunrise photo by u-ben) at another place. */
    private fun addDocument(id: String, latitude: Double, longitude: Double, date: String, type: String = "PHOTO") {
        // Each copy of d-1 gets a new id, title, type, a five-second duration, coordinates, an
        // insert date and no likers, then is appended to the server's documents.
        val document = server.document("d-1").deepCopy()
        document.addProperty("id", id)
        document.addProperty("title", "Sunrise $id")
        document.addProperty("type", type)
        document.addProperty("duration", "00:00:05")
        document.addProperty("gpsLatitude", latitude)
        document.addProperty("gpsLongitude", longitude)
        document.addProperty("dateTimeInserted", date)
        document.add("likedBy", JsonArray())
        server.data().getAsJsonArray("documents").add(document)
    }

    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The search tab's suggestion carousel; [page] is shown, then tapped (its header image for the second). */
    private fun openFromCarousel(driver: AppDriver, page: Int): SearchMapActivity {
        // The search tab link opens Main on DiscoverFragment.
        driver.launch("talberex://navigation/search")
        val fragment = (driver.front as MainActivity).supportFragmentManager.findFragmentByTag("SearchFragment") as DiscoverFragment
        val pager = views(fragment.requireView().findViewById(R.id.recyclerView)).first { it is ViewPager } as ViewPager
        pager.currentItem = page
        // Idling lets the pager settle on the chosen page before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        // Child 0 of the pager is tapped only for page 0; any other page uses the header image,
        // which follows the page shown.
        if (page == 0) pager.getChildAt(0).performClick() else fragment.requireView().findViewById<View>(R.id.headerImage).performClick()
        driver.settle { it.front is SearchMapActivity }
        return driver.front as SearchMapActivity
    }

    /** The app's map, as the map view hands it to its callers. */
    private fun map(activity: SearchMapActivity): MapboxMap {
        var map: MapboxMap? = null
        // The map is handed to the callback on the main looper, so the idle below must run first;
        // the !! fails the test if the map is still not ready.
        activity.mapView.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /** A finger's tap on the map view at a place. */
    private fun tap(activity: SearchMapActivity, at: LatLng) {
        // Projects the coordinates to the map view's pixels so the events land on that place.
        val point = map(activity).projection.toScreenLocation(at)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at the same point, both at time 0, count as a tap.
            activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, point.x, point.y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun items(activity: SearchMapActivity): List<MapItem> =
        if (activity.viewPager.isVisible()) (activity.viewPager.adapter as MapDocumentPagerAdapter).items else emptyList()

    private fun View.isVisible() = visibility == View.VISIBLE

    private fun ids(activity: SearchMapActivity) = items(activity).map { it.id }

    /** The world layer's points at a place. */
    private fun worldPoints(activity: SearchMapActivity, at: LatLng) =
        map(activity).let { it.queryRenderedFeatures(it.projection.toScreenLocation(at), "unclustered-points") }.map { it.getStringProperty("id") }

    private fun started(): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first runs the tap's posted work, so its start is recorded before it is read.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun carouselShowsTheItemsInViewAsMarkersAndPagesAndATappedItemOpensItsDocument() {
        // Made for the purpose: another sunrise photo in view of the suggestion's place, and one far from it
        addDocument("d-glacier", 45.95, 7.05, "2026-11-20T08:00:00+0000")
        addDocument("d-far", 47.2, 8.6, "2026-11-25T08:00:00+0000")
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana")
        val activity = openFromCarousel(driver, 0)
        driver.settle { ids(activity).isNotEmpty() }
        // Only items in the visible area become pages, d-1 first, and d-far is left out.
        assertEquals(listOf("d-1", "d-glacier"), ids(activity))
        assertEquals("Ben Okoro", items(activity)[0].userName)
        assertTrue(driver.screenTexts().containsAll(listOf("sunrise", "Sunrise over the Alps", "Ben Okoro")))

        // The marker of the second item brings its page; a tap on the page then opens its document
        tap(activity, LatLng(45.95, 7.05))
        assertEquals(1, activity.viewPager.currentItem)
        // Each page is tagged with its document id.
        activity.viewPager.findViewWithTag<View>("d-glacier").performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DocumentSwitchActivity::class.java.name, request.intent.component!!.className)
        assertEquals(SearchMapActivity.REQUEST_CODE_DOCUMENT, request.requestCode)
        assertEquals("d-glacier", request.intent.getParcelableExtra<Document>("extra_document")!!.id)
        // extra_previous holds the items before the opened one, here only d-1.
        assertEquals(listOf("d-1"), request.intent.getParcelableArrayListExtra<Document>("extra_previous")!!.map { it.id })
        // Drains this start from the application's record, so the next started() returns the list
        // screen's intent.
        started()

        // "List" hands the items on to the search screen
        activity.buttonList.performClick()
        val list = started()
        assertEquals(SearchActivity::class.java.name, list.component!!.className)
        assertEquals(listOf("d-1", "d-glacier"), list.getParcelableArrayListExtra<Document>("extra_documents")!!.map { it.id })
    }

    @Test
    fun searchThisAreaSendsTheVisibleBoundsAndTheFiltersSearchItAgain() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana")
        // An autocomplete place: its viewport and its id
        driver.launch("talberex://navigation/search")
        val discover = (driver.front as MainActivity).supportFragmentManager.findFragmentByTag("SearchFragment") as DiscoverFragment
        discover.requireView().findViewById<View>(R.id.searchBar).performClick()
        driver.settle { it.front is SearchActivity && it.screenTexts().contains("Ben Okoro") }
        val search = driver.front as SearchActivity
        // Typing "par" brings the Paris place among the autocomplete suggestions.
        search.findViewById<EditText>(R.id.editSearch).setText("par")
        val places = { views(search.findViewById(R.id.suggestionWrapper)).filter { it.hasOnClickListeners() && driver.texts(it).contains("Paris") } }
        driver.settle { places().isNotEmpty() }
        // Tapping the place opens the map on its viewport, where only d-2 lies.
        places().first().performClick()
        driver.settle { it.front is SearchMapActivity && ids(it.front as SearchMapActivity).isNotEmpty() }
        val activity = driver.front as SearchMapActivity
        assertEquals(listOf("d-2"), ids(activity))

        // The user moves the map to the Alps; a video just inside the view's right edge, a photo just past it
        val map = map(activity)
        // The camera moves to the Alps at zoom 9 without a new search; the button then offers to
        // search this area.
        map.cameraPosition = CameraPosition.Builder().target(LatLng(45.9237, 6.8694)).zoom(9.0).build()
        val middle = activity.mapView.height / 2f
        // A point 20 pixels inside the right edge, at mid height, becomes the coordinates of the
        // video d-inside.
        map.projection.fromScreenLocation(PointF(activity.mapView.width - 20f, middle)).let { addDocument("d-inside", it.latitude, it.longitude, "2026-11-20T08:00:00+0000", "VIDEO") }
        // A point 20 pixels past the right edge becomes the photo d-outside, so only the visible
        // bounds separate the two.
        map.projection.fromScreenLocation(PointF(activity.mapView.width + 20f, middle)).let { addDocument("d-outside", it.latitude, it.longitude, "2026-11-21T08:00:00+0000") }
        assertEquals(context.getString(R.string.search_map_search_area), activity.buttonSearch.text.toString())
        activity.buttonSearch.performClick()
        // The search sends the visible bounds: d-1 and d-inside are found, d-outside is not.
        driver.settle { ids(activity) == listOf("d-1", "d-inside") }
        assertEquals(listOf("d-1", "d-inside"), ids(activity))

        // Filters (types and categories) come back and search the area again
        activity.editSearchParams.performClick()
        driver.settle { it.front is FiltersActivity }
        val filters = driver.front as FiltersActivity
        val types = filters.findViewById<ViewGroup>(R.id.layoutTypes)
        (0 until types.childCount).map { types.getChildAt(it) as TextView }.first { it.text == "Videos" }.performClick()
        filters.findViewById<View>(R.id.applyFilters).performClick()
        assertTrue(filters.isFinishing)
        // The record shows the filters screen was started for a result with request code 42.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(42, request.requestCode)
        // With the type filter applied, the area search keeps only the video; its five-second
        // duration shows on its page.
        driver.settle { ids(activity) == listOf("d-inside") }
        assertEquals(listOf("d-inside"), ids(activity))
        assertTrue(activity.activeFilters.isVisible())
        assertTrue(driver.screenTexts().contains("00:00:05"))

        // Back over Paris, filtered: no video there
        map.cameraPosition = CameraPosition.Builder().target(LatLng(48.8566, 2.3522)).zoom(9.0).build()
        activity.buttonSearch.performClick()
        driver.settle { activity.infoNoResults.isVisible() }
        assertTrue(driver.screenTexts().contains(context.getString(R.string.search_map_no_results)))

        // The text box opens the search screen on the map's query
        activity.search.performClick()
        val text = started()
        assertEquals(SearchActivity::class.java.name, text.component!!.className)
        assertTrue(text.getBooleanExtra("extra_display_autocomplete", false))
        // The search screen gets the map's query, including the VIDEO type, and opens on
        // autocomplete.
        assertEquals("VIDEO", text.getParcelableExtra<SearchRepository.SearchQuery>("extra_search_query")!!.type)
    }

    @Test
    fun theWorldLayerShowsAllItemsAndATappedPointSelectsItsItem() {
        val driver = AppDriver().onboarded()
        // Page 1 has no place, so the map opens without a search and shows the world layer.
        val activity = openFromCarousel(driver, 1)
        val husavik = LatLng(66.0449, -17.3389)
        driver.settle { worldPoints(activity, husavik).isNotEmpty() }
        // The world layer has d-3 at these coordinates, while no pages show.
        assertEquals(listOf("d-3"), worldPoints(activity, husavik))
        assertTrue(ids(activity).isEmpty())

        tap(activity, husavik)
        driver.settle { ids(activity).isNotEmpty() }
        // Tapping the point searches around it: d-1, d-2 and d-3 are found, compared as a set
        // since their order is not fixed.
        assertEquals(setOf("d-1", "d-2", "d-3"), ids(activity).toSet())
        // The pager is placed on the tapped item, d-3.
        assertEquals("d-3", items(activity)[activity.viewPager.currentItem].id)
        assertTrue(driver.screenTexts().contains("Whales off the coast"))
        // While pages show, the world layer's points are hidden.
        assertTrue(worldPoints(activity, husavik).isEmpty())

        // The cross clears the search: the world layer again, no pages
        activity.resetSearch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The reset brings back the world layer and hides the pager and the reset button.
        assertEquals(listOf("d-3"), worldPoints(activity, husavik))
        assertFalse(activity.viewPager.isVisible())
        assertFalse(activity.resetSearch.isVisible())
    }

    @Test
    fun theLocationButtonAsksThePermissionAndOffersTheSettingsWhenItIsDenied() {
        val driver = AppDriver().onboarded()
        val activity = openFromCarousel(driver, 1)
        val map = map(activity)
        val permission = Manifest.permission.ACCESS_FINE_LOCATION

        // Granted at once: the map shows the user's location
        activity.buttonLocalisation.performClick()
        assertEquals(listOf(permission), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // The location request uses request code 283.
        assertEquals(283, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        // Robolectric does not deliver the permission result, so the test grants the permission
        // and calls the handler itself.
        activity.onRequestPermissionsResult(283, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(map.locationComponent.isLocationComponentEnabled)

        // Denied for good: a snackbar offers the settings
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission)
        activity.buttonLocalisation.performClick()
        activity.onRequestPermissionsResult(283, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(driver.screenTexts().containsAll(listOf(context.getString(R.string.settings_snackbar_message), context.getString(R.string.settings_snackbar_action))))
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The snackbar's action opens this app's details settings for a result.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + context.packageName, settings.intent.dataString)

        // Allowed in the settings: back on the map, it centres on the user
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        // A fresh location fix is simulated so the map has a place to centre on.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.2965; longitude = 5.3698; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(here)
        // Even a cancelled result brings the map back with the permission now granted, so it
        // centres on the simulated place at zoom 8.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(43.2965, map.cameraPosition.target.latitude, 1e-6)
        assertEquals(5.3698, map.cameraPosition.target.longitude, 1e-6)
        assertEquals(8.0, map.cameraPosition.zoom, 0.0)
    }
}
