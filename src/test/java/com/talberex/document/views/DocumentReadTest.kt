/*
 * Drives the app under Robolectric against the test server to check how a document page opens and
 * reads: from its deep link, from a row of the related feed, through DocumentHandler's routes, and
 * when loading fails. Each test seeds or edits the server's JSON data first, then opens the page
 * through open and checks what it shows through the page's RecyclerView, the pager of
 * DocumentSwitchActivity, the queue of started activities or the latest toast. The helpers share
 * one path: page finds the fragment the pager shows now, recycler takes its list, and rowTexts,
 * relatedIds and tapRelated read or act on that list. Data is seeded before open so the first load
 * already sees it.
 */
package com.talberex.document.views

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.DocumentRepository
import app.document.detail.DocumentDetailAdapter
import app.document.detail.DocumentHandler
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talberex.R
import com.talberex.billing.PremiumDocumentActivity
import com.talberex.common.views.DocumentImageView
import com.talberex.common.views.WebViewActivity
import com.talberex.contest.ContestActivity
import com.talberex.home.activities.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.AppDriver
import stubserver.AppUnderTest
import java.net.URL
import java.time.Duration

/** J7: open a document (deep link `document/<id>`, a related document, DocumentHandler's routes) and read it. */
@RunWith(RobolectricTestRunner::class)
class DocumentReadTest {

    /**
     * The rule gives each test a fresh app and server; server and context are getters, so every
     * read goes through the rule's current instances.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context get() = RuntimeEnvironment.getApplication()

    private fun open(id: String, user: String? = null) = openDocument(server, id, user)

    /**
     * Reads driver.front on every call, so after another activity comes to the front it reads that
     * activity's pager instead.
     */
    private fun page(driver: AppDriver) = documentPage(driver.front)

    /**
     * requireView throws if the shown fragment has no view yet, so callers need the page to have
     * settled first.
     */
    private fun recycler(driver: AppDriver): RecyclerView = page(driver).requireView().findViewById(R.id.recyclerView)

    /**
     * Each adapter item holds a first document and maybe a second; listOfNotNull drops an absent
     * second or a null id, so items [(d-7, none)] give [d-7].
     */
    private fun relatedIds(driver: AppDriver): List<String> =
        (recycler(driver).adapter as DocumentDetailAdapter).items.flatMap { listOfNotNull(it.firstDocument.id, it.secondDocument?.id) }

    /** Scrolls the page to its last row, as a user would, and lets the app answer. */
    private fun scrollToEnd(driver: AppDriver) {
        val recycler = recycler(driver)
        // Scrolling to the last row is what makes the feed ask for its next page; settle lets that
        // request and its binding finish.
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        driver.settle()
    }

    /** The texts of every row of the page, scrolling through them. */
    private fun rowTexts(driver: AppDriver): List<String> {
        // A RecyclerView binds only rows near the viewport, so each position is scrolled into view
        // and the main looper idled 50 ms so its row is laid out before its texts are read.
        val recycler = recycler(driver)
        return (0 until recycler.adapter!!.itemCount).flatMap { position ->
            recycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            driver.texts(recycler)
        }.distinct()
    }

    /** Taps the row of the related feed that shows this document. */
    private fun tapRelated(driver: AppDriver, id: String) {
        // The feed sits at the bottom of the page, so its rows are bound only after scrolling to
        // the end.
        scrollToEnd(driver)
        val recycler = recycler(driver)
        // Only attached children are searched; first throws if no bound row shows the id.
        val row = (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { child ->
            val image = child.findViewById<DocumentImageView>(R.id.feedImage)
            // An image whose documentHandler is not yet set throws on access; runCatching counts
            // that row as no match instead of failing the search.
            image != null && runCatching { image.documentHandler.document.id == id }.getOrDefault(false)
        }
        row.performClick()
        driver.settle()
    }

    private fun document(id: String, category: String, inserted: String): JsonObject {
        // Cloning the first stored document gives the new one every field a document needs; only
        // the fields below are overridden.
        val document = server.data().getAsJsonArray("documents")[0].asJsonObject.deepCopy()
        document.addProperty("id", id)
        document.addProperty("title", "Peak $id")
        document.addProperty("categ_Id", category)
        document.add("tags", JsonArray())
        document.addProperty("dateTimeInserted", inserted)
        document.addProperty("nbViews", 0)
        // Appending to the server's array makes the app fetch it; the live object is returned so
        // callers can change more fields afterwards.
        server.data().getAsJsonArray("documents").add(document)
        return document
    }

    @Test
    fun deepLinkOpensTheDocumentPage() {
        // Reads the view count before opening, so the later check proves that opening the page
        // raised it.
        val views = server.document("d-1").get("nbViews").asInt
        val driver = open("d-1", user = "u-ana")
        assertEquals(DocumentSwitchActivity::class.java, driver.front.javaClass)
        val texts = driver.screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Ben Okoro", "Sunrise over the Alps")))
        assertTrue(texts.any { it.startsWith("First light on the north face, seen from the valley.") })
        // the static map row, the top three comments (most liked first) and the related feed below
        val rows = rowTexts(driver)
        assertTrue(rows.toString(), rows.contains("Chamonix"))
        assertTrue(rows.toString(), rows.containsAll(listOf("What a light! Which month was it?", "I was there last summer, it is even better in person.")))
        // Of all the stored documents, only d-7 comes back as related to d-1.
        assertEquals(listOf("d-7"), relatedIds(driver))
        // the stand-in's static map image loaded: the pin shows over it
        recycler(driver).scrollToPosition(1)
        driver.settle()
        // The pin is checked as visible once the map image has loaded.
        assertEquals(View.VISIBLE, recycler(driver).findViewById<View>(R.id.pinMap).visibility)
        assertTrue(server.document("d-1").get("nbViews").asInt > views)
        // the information button opens the panel with the category and the tags
        recycler(driver).scrollToPosition(0)
        driver.settle()
        recycler(driver).findViewById<View>(R.id.buttonInformation).performClick()
        driver.settle()
        // The information panel opens as a dialog, so its texts are read from the dialog's window,
        // not from the page.
        val information = driver.texts(driver.dialog()!!.window!!.decorView)
        assertTrue(information.toString(), information.containsAll(listOf("Nature", "mountains", "sunrise")))
    }

    @Test
    fun backdropOpensThePhotoPreview() {
        val driver = open("d-1")
        page(driver).requireView().findViewById<View>(R.id.backdrop).performClick()
        driver.settle()
        assertEquals(PhotoPreviewActivity::class.java, driver.front.javaClass)
        assertTrue(driver.front.intent.getStringExtra("url")!!.startsWith(server.baseUrl() + "images/documents/d-1"))
    }

    @Test
    fun translateShowsTitleAndDescriptionTranslated() {
        val driver = open("d-1")
        val description = recycler(driver).findViewById<TextView>(R.id.documentDescription)
        // single fails unless the description carries exactly one clickable span, the link that
        // asks for the translation.
        val span = (description.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }
        span.onClick(description)
        driver.settle()
        val texts = driver.screenTexts()
        // The expected texts are the originals with an "[en] " prefix.
        assertTrue(texts.toString(), texts.contains("[en] Sunrise over the Alps"))
        assertTrue(texts.toString(), texts.any { it.startsWith("[en] First light on the north face") })
    }

    @Test
    fun relatedFeedLoadsTheNextPageAtItsEnd() {
        (1..25).forEach { document("d-n$it", "c-nature", "2026-11-%02dT00:00:00+0000".format(it)) }
        val driver = open("d-1")
        // The first page holds 20 related documents; once scrolled to its end, the total must
        // reach 26 (the 25 seeded plus one already in the data), with no id repeated across pages.
        assertEquals(20, relatedIds(driver).size)
        scrollToEnd(driver)
        val related = relatedIds(driver)
        assertEquals(26, related.size)
        assertEquals(26, related.distinct().size)
    }

    @Test
    fun relatedDocumentOpensInAPagerOverTheFeedThatPrefetchesTheNextOne() {
        (1..5).forEach { document("d-n$it", "c-sea", "2026-11-0${it}T00:00:00+0000").addProperty("nbViews", 100 - it) }
        val driver = open("d-n1")
        assertEquals(listOf("d-n2", "d-n3", "d-n4", "d-n5"), relatedIds(driver))
        tapRelated(driver, "d-n4")
        assertEquals(DocumentSwitchActivity::class.java, driver.front.javaClass)
        // the related documents before it, then it, then the next one of the feed, fetched ahead
        val pager = driver.front.findViewById<ViewPager>(R.id.viewPager)
        // Tapping d-n4 builds a pager of d-n2, d-n3, d-n4 and the next one, d-n5: count 4, with
        // d-n4 at index 2.
        assertEquals(4, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        // Index 3 shows d-n5, so it was fetched ahead; index 1 then shows d-n3.
        pager.currentItem = 3
        driver.settle()
        assertTrue(driver.screenTexts().contains("Peak d-n5"))
        pager.currentItem = 1
        driver.settle()
        assertTrue(driver.screenTexts().contains("Peak d-n3"))
    }

    @Test
    fun openedAmongTheDocumentsOfAListThePagerShowsThemAll() {
        val driver = open("d-2")
        // Fetches through the app's own DocumentRepository from Koin; runBlocking waits for each
        // suspend call in turn.
        val repository = KoinContextHandler.get().get<DocumentRepository>()
        val (first, second) = listOf("d-1", "d-4").map { runBlocking { repository.getDocument(it) } }
        // Setting documents gives the handler a list to open in, so the pager holds both, starting
        // at first's position 0.
        DocumentHandler(first, "").apply { documents = listOf(first, second) }.openDocument(driver.front)
        driver.settle()
        val pager = driver.front.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        assertTrue(driver.screenTexts().contains("Sunrise over the Alps"))
    }

    @Test
    fun articleOpensItsWebPage() {
        val driver = open("d-2")
        tapRelated(driver, "d-4")
        assertEquals(WebViewActivity::class.java, driver.front.javaClass)
        // The shadow WebView records the last URL loaded; readText then fetches that page from the
        // test server to check its content.
        val url = shadowOf(driver.front.findViewById<WebView>(R.id.webview_activity)).lastLoadedUrl
        assertEquals(server.baseUrl() + "pages/article-d-4", url)
        assertTrue(URL(url).readText().contains("Ten days on the coast"))
    }

    @Test
    fun documentHandlerRoutesByTypeAndState() {
        // A document of the signed-in user in state POSTED is expected to open in the editor.
        val draft = document("d-draft", "c-travel", "2026-12-11T00:00:00+0000")
        draft.addProperty("user", "u-ana")
        draft.addProperty("state", "POSTED")
        val linked = document("d-link", "c-travel", "2026-12-11T00:00:00+0000")
        // A document that carries a deepLink is expected to route to MainActivity.
        linked.addProperty("deepLink", "talberex://navigation/search")
        val driver = open("d-2", user = "u-ana")
        val activity = driver.front
        val repository = KoinContextHandler.get().get<DocumentRepository>()
        // Each id's handler starts one activity and nextStartedActivity pops it, so the routes
        // line up id by id with the expected classes below.
        val routes = listOf("d-5", "d-6", "d-draft", "d-7", "d-4", "d-link", "d-1").map { id ->
            DocumentHandler(runBlocking { repository.getDocument(id) }, "").openDocument(activity)
            shadowOf(context).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(DocumentListActivity::class, ContestActivity::class, EditDocumentActivity::class,
            PremiumDocumentActivity::class, WebViewActivity::class, MainActivity::class, DocumentSwitchActivity::class)
            .map { it.java.name }, routes)
    }

    @Test
    fun backToHomeLeadsToTheHomeScreen() {
        (1..6).forEach { document("d-n$it", "c-nature", "2026-11-%02dT00:00:00+0000".format(it)) }
        val driver = open("d-1")
        val recycler = recycler(driver)
        // scrolling down, then back up a little, brings the button up
        recycler.scrollBy(0, 600)
        recycler.scrollBy(0, -200)
        val button = page(driver).requireView().findViewById<Button>(R.id.buttonBackToHome)
        assertTrue(button.isShown)
        button.performClick()
        val home = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // assertEquals on the whole flags value means no other flag may be set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun unknownDocumentSaysSoAndCloses() {
        // No document has this id; all is also true when no DocumentSwitchActivity was reached.
        val driver = open("d-404")
        assertEquals(context.getString(R.string.document_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(driver.reached.filterIsInstance<DocumentSwitchActivity>().all { it.isFinishing })
    }

    @Test
    fun serverErrorSaysSoAndCloses() {
        // Pointing the owner at a user id the server does not know makes loading the page fail
        // with the generic error.
        server.document("d-1").addProperty("user", "u-gone")
        val driver = open("d-1")
        assertEquals(context.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast())
        assertTrue(driver.reached.filterIsInstance<DocumentSwitchActivity>().all { it.isFinishing })
    }
}
