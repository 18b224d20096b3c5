/*
 * Robolectric tests drive the search screen through AppDriver against the stub server held by the
 * AppUnderTest rule. Each test launches an onboarded app, reaches SearchActivity from the discover
 * fragment's search bar, then sets text, taps and calls settle until the asserted state appears.
 * Helpers read autocomplete rows from suggestionWrapper and results from the RecyclerView's
 * ResultAdapter. Started Activities are read back as Intents from the shadow application, so the
 * target screen is checked without running it. A test that needs more data edits server.data()
 * before it builds its driver.
 */
package com.talberex.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.api.SearchRepository
import app.holders.DiscoverFragment
import com.google.gson.JsonArray
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.home.activities.MainActivity
import com.talberex.user.views.ProfileActivity
import com.talberex.user.views.SignInActivity
import kotlinx.android.synthetic.main.activity_filters.*
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import search.ResultAdapter
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J5: the search screen: autocomplete, results with paging, filters, the empty state and reset. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * The rule owns the stub server; server and context are getters, so each read goes through the
     * rule and the running application instead of a stored copy.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** From the search tab's link, taps the search bar; the search screen opens with the popular autocomplete. */
    private fun openSearch(driver: AppDriver): SearchActivity {
        // The deep link opens the search tab; the fragment tagged SearchFragment must be a
        // DiscoverFragment, or the cast throws.
        driver.launch("talberex://navigation/search")
        val discover = (driver.front as MainActivity).supportFragmentManager.findFragmentByTag("SearchFragment") as DiscoverFragment
        discover.requireView().findViewById<View>(R.id.searchBar).performClick()
        // The wait ends only once this name is on screen, which the tests take as the popular
        // autocomplete having loaded.
        driver.settle { it.screenTexts().contains("Ben Okoro") }
        return driver.front as SearchActivity
    }

    /**
     * Only children with click listeners count as rows, so non-clickable children such as section
     * titles are left out; after "wha" this leaves the single row ["whales"].
     */
    private fun rows(search: SearchActivity) =
        (0 until search.suggestionWrapper.childCount).map { search.suggestionWrapper.getChildAt(it) }.filter { it.hasOnClickListeners() }

    /**
     * first throws NoSuchElementException when no row shows the text, so a missing suggestion
     * fails the test here.
     */
    private fun row(driver: AppDriver, search: SearchActivity, text: String) = rows(search).first { driver.texts(it).contains(text) }

    /** Types a text and waits for its autocomplete (no longer the popular one) to show a row with [shows]. */
    private fun type(driver: AppDriver, search: SearchActivity, text: String, shows: String) {
        // The three popular section titles. The wait below requires none of them on screen, so a
        // stale popular list that happens to contain shows cannot end it.
        val popular = listOf(R.string.search_autocomplete_section_terms_popular, R.string.search_autocomplete_section_places_popular,
                R.string.search_autocomplete_section_users_popular).map { context.getString(it) }
        search.editSearch.setText(text)
        driver.settle { it.screenTexts().none(popular::contains) && rows(search).any { row -> driver.texts(row).contains(shows) } }
    }

    private fun results(search: SearchActivity) = search.recyclerView.adapter as ResultAdapter

    private fun header(search: SearchActivity): String {
        // Idling the main looper runs the pending layout, so the view holder at position 0, which
        // holds the result count, exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return (search.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textNumberResults)).text.toString()
    }

    /** The Activity the last tap started, without starting it. */
    private fun started(): Intent {
        // Idling first lets the click's posted work run; nextStartedActivity pops the Intent, so
        // each call consumes one started Activity.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun keyboardSearchActionSearchesTheTypedText() {
        val driver = AppDriver().onboarded()
        val search = openSearch(driver)
        search.editSearch.setText("rooftops")
        // The keyboard's search action searches the typed text directly, without tapping a
        // suggestion; only d-2 matches "rooftops" in the stub data.
        search.editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.settle { results(search).items.isNotEmpty() }
        assertEquals(listOf("d-2"), results(search).items.map { it.id })
    }

    @Test
    fun autocompleteAfterTwoCharactersThenATermShowsPagedResults() {
        // Appends 24 copies of the first document, tagged "whales", with ids whale-1 to whale-24;
        // with the one existing match that makes the 25 results the header reports.
        val documents = server.data().getAsJsonArray("documents")
        for (i in 1..24) {
            val document = documents[0].asJsonObject.deepCopy()
            document.addProperty("id", "whale-$i")
            // %02d pads the day, so i = 3 gives "2026-11-03T08:00:00+0000" and each copy gets its
            // own insert date.
            document.addProperty("dateTimeInserted", String.format("2026-11-%02dT08:00:00+0000", i))
            document.add("tags", JsonArray().apply { add("whales") })
            documents.add(document)
        }
        val driver = AppDriver().onboarded()
        val search = openSearch(driver)
        assertTrue(driver.screenTexts().containsAll(listOf(context.getString(R.string.search_autocomplete_section_terms_popular),
                "mountains", "Paris", context.getString(R.string.search_autocomplete_section_users_popular), "Ana Lima")))

        // Two characters ask nothing: the popular suggestions stay
        search.editSearch.setText("wh")
        driver.settle()
        assertTrue(driver.screenTexts().contains("mountains"))
        // Three characters are enough to replace the popular lists with the matching suggestions.
        type(driver, search, "wha", shows = "whales")
        assertEquals(listOf(listOf("whales")), rows(search).map { driver.texts(it) })

        row(driver, search, "whales").performClick()
        // The first page holds 20 of the 25 results.
        driver.settle { results(search).items.size == 20 }
        assertEquals(View.VISIBLE, search.recyclerView.visibility)
        assertEquals(context.getString(R.string.search_number_results_plural_rule_many, 25), header(search))
        // Scrolling to the last loaded item asks for the next page; 20 + 5 gives the 25 awaited
        // below.
        search.recyclerView.scrollToPosition(results(search).itemCount - 1)
        driver.settle { results(search).items.size == 25 }
        assertEquals("d-3", results(search).items[0].id)

        search.recyclerView.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // Adapter position 1 opens d-3, which is items[0], because position 0 is the count header.
        search.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val document = started()
        assertEquals(DocumentSwitchActivity::class.java.name, document.component!!.className)
        assertEquals("d-3", document.getParcelableExtra<Document>("extra_document")!!.id)

        // The map button passes the current query; its searchText is the tapped term.
        search.buttonMap.performClick()
        val map = started()
        assertEquals(SearchMapActivity::class.java.name, map.component!!.className)
        assertEquals("whales", map.getParcelableExtra<SearchRepository.SearchQuery>("extra_search_query")!!.searchText)
    }

    @Test
    fun autocompletePlacesAndUsersOpenTheMapAndTheProfile() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana")
        val search = openSearch(driver)
        type(driver, search, "par", shows = "Paris")
        // The text just before "Paris" on screen is the places section title, which places the row
        // in that section.
        assertEquals(context.getString(R.string.search_autocomplete_section_places), driver.screenTexts()[driver.screenTexts().indexOf("Paris") - 1])
        row(driver, search, "Paris").performClick()
        val map = started()
        assertEquals(SearchMapActivity::class.java.name, map.component!!.className)
        val query = map.getParcelableExtra<SearchRepository.SearchQuery>("extra_search_query")!!
        assertEquals("p-paris", query.placeId)
        // Only two corners of the place's box are checked, within 1e-6.
        assertEquals(48.9566, query.latitudeTopLeft!!, 1e-6)
        assertEquals(2.4522, query.longitudeBottomRight!!, 1e-6)

        type(driver, search, "okor", shows = "Ben Okoro")
        // The popular users list, where Ana Lima appears, is gone once "okor" has its own
        // suggestions.
        assertFalse(driver.screenTexts().contains("Ana Lima"))
        row(driver, search, "Ben Okoro").performClick()
        val profile = started()
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("u-ben", profile.getStringExtra("extra_user_id"))
    }

    @Test
    fun filtersComeBackToTheSearchThenTheEmptyStateAndReset() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana")
        val search = openSearch(driver)
        type(driver, search, "sea", shows = "sea")
        row(driver, search, "sea").performClick()
        // The term "sea" gives two results before any filter.
        driver.settle { results(search).items.size == 2 }

        search.buttonFilters.performClick()
        driver.settle()
        val filters = driver.front as FiltersActivity
        assertTrue(driver.screenTexts().containsAll(listOf("Photos", "Nature", "Travel", "Paris")))
        (0 until filters.layoutCategories.childCount).map { filters.layoutCategories.getChildAt(it).findViewById<CheckBox>(R.id.checkBox) }
                .first { it.text == "Travel" }.performClick()
        // Applying with only Travel ticked returns to the search and narrows the two results to
        // d-4.
        filters.applyFilters.performClick()
        driver.settle { results(search).items.size == 1 }
        assertEquals("d-4", results(search).items[0].id)
        // The filter is kept in the view model as the category id, not its label.
        assertEquals("c-travel", search.searchViewModel.searchParams.categs)
        assertEquals(View.VISIBLE, search.activeFilters.visibility)

        search.buttonFilters.performClick()
        driver.settle()
        val again = driver.front as FiltersActivity
        (0 until again.layoutTypes.childCount).map { again.layoutTypes.getChildAt(it) as TextView }.first { it.text == "Photos" }.performClick()
        // The second pass adds the Photos type while the Travel category stays set.
        again.applyFilters.performClick()
        // Waiting for no footer as well as no items makes sure loading has ended and the empty
        // state is final.
        driver.settle { results(search).items.isEmpty() && !results(search).showFooter }
        assertEquals("PHOTO", search.searchViewModel.searchParams.type)
        assertEquals("c-travel", search.searchViewModel.searchParams.categs)
        assertEquals(context.getString(R.string.search_number_results_plural_rule_none), header(search))

        // Reset clears the text and both filters, hides the filter bar and the results, and brings
        // back the popular autocomplete.
        search.resetSearch.performClick()
        driver.settle { it.screenTexts().contains("mountains") }
        assertEquals("", search.editSearch.text.toString())
        assertNull(search.searchViewModel.searchParams.categs)
        assertNull(search.searchViewModel.searchParams.type)
        assertEquals(View.GONE, search.activeFilters.visibility)
        assertEquals(View.GONE, search.recyclerView.visibility)
    }

    @Test
    fun signInFromTheSearchHasItsOwnRequestAndComesBackWithoutFilters() {
        val driver = AppDriver().onboarded()
        val search = openSearch(driver)
        // The dialog is shown directly, with the FOLLOW reason, instead of through a follow
        // action.
        SignInRequiredDialog().apply {
            reason = SignInRequiredDialog.SignInReason.FOLLOW
            show(search.supportFragmentManager, "SIGNIN_DIALOG")
        }
        shadowOf(Looper.getMainLooper()).idle()
        driver.dialog()!!.findViewById<Button>(R.id.buttonDialogSignin).performClick()
        // The sign-in start is read from the search Activity's shadow, which keeps the request
        // code it was started with.
        val request = shadowOf(search).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, request.intent.component!!.className)
        // The assertion only rules out 42; receiveResult below answers with whatever code was
        // used.
        assertNotEquals(42, request.requestCode)

        // SignInActivity answers RESULT_OK with the user's id, which the filters' result handling must not read
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("user_id", "u-ana"))
        shadowOf(Looper.getMainLooper()).idle()
        // After this result the screen stays open and no filter is set or shown.
        assertFalse(search.isFinishing)
        assertNull(search.searchViewModel.searchParams.categs)
        assertEquals(View.GONE, search.activeFilters.visibility)
    }
}
