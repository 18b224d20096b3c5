/*
 * Tests the search tab (DiscoverFragment inside MainActivity), reached by deep links. One test
 * fills the server with ranked documents and checks the popular feed grouped three per row across
 * pages. The other checks that the suggestion carousel, its header image and a feed card start the
 * map or the document screen with the right extras. started() runs the main looper first, so the
 * tap's work is done before the recorded intent is read.
 */
package com.talberex.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.SearchRepository
import app.holders.DiscoverFragment
import app.holders.SuggestionAdapter
import com.google.gson.JsonObject
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.home.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest

/** J5: the search tab (Discover): the popular feed in containers of three with paging, the suggestion carousel. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server

    private fun discover(driver: AppDriver): DiscoverFragment {
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        // The fragment is found by the tag "SearchFragment"; the assertion above makes a wrong
        // front activity fail clearly rather than on the cast.
        return (driver.front as MainActivity).supportFragmentManager.findFragmentByTag("SearchFragment") as DiscoverFragment
    }

    private fun feed(fragment: DiscoverFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Lists a view and all views under it, depth first, parents before children.
     */
    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The Activity the last tap started, without starting it. */
    private fun started(): Intent {
        // Idling first runs the tap's posted work, so its start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun searchLinkShowsThePopularFeedInThreesAndPagesIt() {
        val documents = server.data().getAsJsonArray("documents")
        val seed = documents[0].asJsonObject
        for (i in 1..25) {
            val document = seed.deepCopy()
            document.addProperty("id", "pop-$i")
            document.addProperty("title", "Popular $i")
            // nbViews runs from 29 for pop-1 down to 5 for pop-25, giving the copies a fixed rank.
            document.addProperty("nbViews", 30 - i)
            // An empty likedBy means no user has liked the copies.
            document.add("likedBy", com.google.gson.JsonArray())
            documents.add(document)
        }
        val driver = AppDriver().onboarded().launch("talberex://navigation/search")
        val fragment = discover(driver)
        val recyclerView = feed(fragment)
        val adapter = recyclerView.adapter as SuggestionAdapter
        // The first page fills 7 rows of three, at most 21 documents.
        assertEquals(7, adapter.items.size)
        assertEquals("d-3", adapter.items[0].document1.id)
        // d-3 and d-1 from the seed data rank above pop-1, and each row takes three documents in
        // rank order.
        assertEquals(listOf("d-3", "d-1", "pop-1"), adapter.items[0].let { listOf(it.document1.id, it.document2?.id, it.document3?.id) })

        recyclerView.scrollToPosition(adapter.itemCount - 1)
        // Scrolling to the last row loads the next page, and the rows grow to 11.
        driver.settle { adapter.items.size == 11 }
        recyclerView.scrollToPosition(adapter.itemCount - 1)
        // showFooter turns false once no further page is expected.
        driver.settle { !adapter.showFooter }
        val ids = adapter.items.flatMap { listOfNotNull(it.document1, it.document2, it.document3) }.map { it.id }
        // The 25 copies plus seven other documents the feed returns make 32, so the last of 11
        // rows holds only two.
        assertEquals(32, ids.size)
        // No document appears twice across pages.
        assertEquals(ids.distinct(), ids)
        assertEquals(11, adapter.items.size)
        assertFalse(adapter.showFooter)
    }

    @Test
    fun carouselAndFeedOpenTheMapAndTheDocument() {
        // The web link to /discover is expected to open Main on the search tab.
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("https://media-app.example/discover")
        val fragment = discover(driver)
        val pager = views(feed(fragment)).first { it is ViewPager } as ViewPager
        // The carousel holds the two suggestions from the server data.
        assertEquals(2, pager.adapter!!.count)
        assertTrue(driver.screenTexts().containsAll(listOf("Mountains at dawn", "By the sea")))

        pager.getChildAt(0).performClick()
        val map = started()
        assertEquals(SearchMapActivity::class.java.name, map.component!!.className)
        // The first suggestion's query carries its text, category, place and zoom into the map
        // screen.
        val query = map.getParcelableExtra<SearchRepository.SearchQuery>("extra_search_query")!!
        assertEquals("sunrise", query.searchText)
        assertEquals("c-nature", query.categs)
        assertEquals(45.9237, query.latitude!!, 0.0)
        assertEquals(8.0, map.getDoubleExtra("extra_zoom", 0.0), 0.0)

        // The header follows the page shown: the second suggestion has no place, so the map opens as it is
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        fragment.requireView().findViewById<View>(R.id.headerImage).performClick()
        val plainMap = started()
        assertEquals(SearchMapActivity::class.java.name, plainMap.component!!.className)
        // That suggestion has no place, so no query extra is sent and the map opens unfiltered.
        assertNull(plainMap.getParcelableExtra<SearchRepository.SearchQuery>("extra_search_query"))

        // explorerImage2 is the second document of a feed row, here d-1.
        views(feed(fragment)).first { it.id == R.id.explorerImage2 }.performClick()
        val document = started()
        assertEquals(DocumentSwitchActivity::class.java.name, document.component!!.className)
        assertEquals("d-1", document.getParcelableExtra<Document>("extra_document")!!.id)
        // like is true because the signed-in user is among d-1's likers in the server data.
        assertTrue(document.getParcelableExtra<Document>("extra_document")!!.like)
    }
}
