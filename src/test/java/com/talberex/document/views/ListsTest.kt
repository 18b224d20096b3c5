/*
 * Exercises lists under Robolectric against the test server: opening one by deep link, paging its
 * grid, following it, setting its cover, reordering and emptying it in OrganizeListActivity, and
 * adding a document to a list from the add-to-list sheet. A list is a document in the server's
 * data whose items array holds the ids of its documents, so most checks read that array back
 * through items. openList signs in when a user is given, launches the deep link and waits until
 * the grid has items; organize builds on it and opens the organizer through the owner's menu. The
 * sheet tests build UserListView in a BottomSheetDialog themselves and record picks in the shared
 * selected list.
 */
package com.talberex.document.views

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.api.DocumentRepository
import app.document.detail.SwipeTouchCallback
import app.document.lists.UserListView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talberex.common.models.Document
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import app.document.lists.DocumentAdapter
import app.document.lists.OrganizeDocumentsAdapter
import app.document.lists.SuggestionsAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.talberex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest
import stubserver.StubServer

/** J11: open a list from its deep link, follow it, set its cover, organize it, and add a document to a list. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server

    /**
     * Null when the list document or its items array is absent.
     */
    private fun items(listId: String) = server.document(listId)?.getAsJsonArray("items")?.map { it.asString }

    private fun openList(user: String?, listId: String = "d-5"): AppDriver {
        val driver = AppDriver().onboarded()
        user?.let { driver.signedInAs(server, it) }
        driver.launch("talberex://list/$listId")
        // Returns only once the grid holds items, so callers can read it straight away.
        return driver.settle { gridOf(it).items.isNotEmpty() }
    }

    /**
     * The cast fails if the front activity's list is not the list grid.
     */
    private fun gridOf(driver: AppDriver) = driver.front.findViewById<RecyclerView>(R.id.recyclerView).adapter as SuggestionsAdapter

    /**
     * Without a measure and layout the RecyclerView binds no holders; a fixed 1080x1920 pass binds
     * the rows that fit.
     */
    private fun holderAt(recyclerView: RecyclerView, position: Int): RecyclerView.ViewHolder {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        return recyclerView.findViewHolderForAdapterPosition(position)!!
    }

    /**
     * Null while no snackbar is on screen.
     */
    private fun snackbarAction(activity: Activity): Button? =
        activity.window.decorView.findViewById<Button>(com.google.android.material.R.id.snackbar_action)

    @Test
    fun deepLinkOpensTheListWithItsAuthorAndDocuments() {
        // Signed out, so the follow button is shown.
        val driver = openList(null)
        assertTrue(driver.front is DocumentListActivity)
        val texts = driver.screenTexts()
        assertTrue(texts.containsAll(listOf("Favourites", "Ana Lima", "What I come back to.")))
        assertEquals(listOf("d-1", "d-3"), gridOf(driver).items.map { it.id })
        assertEquals(View.VISIBLE, driver.front.findViewById<View>(R.id.toolbarButton).visibility)
    }

    @Test
    fun theGridPagesThroughALongList() {
        val list = server.document("d-5")
        // Makes 25 copies of d-1 with ids p-1 to p-25 but adds only p-3 to p-25 to the list, so
        // its 2 items become 25.
        for (i in 1..25) {
            val copy = server.document("d-1").deepCopy()
            copy.addProperty("id", "p-$i")
            server.array("documents").add(copy)
            if (i > 2) list.getAsJsonArray("items").add("p-$i")
        }
        val driver = openList(null)
        val recyclerView = driver.front.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling to the last loaded item makes the grid fetch its next page.
        recyclerView.scrollToPosition(gridOf(driver).itemCount - 1)
        driver.settle { gridOf(it).items.size >= 25 }
        // All 25 ids must arrive, in the list's stored order.
        assertEquals(items("d-5"), gridOf(driver).items.map { it.id })
    }

    @Test
    fun aSignedInUserFollowsTheList() {
        val driver = openList("u-ben")
        // A signed-in user who does not own the list has no edit item.
        assertFalse(driver.front.findViewById<Toolbar>(R.id.list_toolbar).menu.findItem(R.id.edit).isVisible)
        val button = driver.front.findViewById<Button>(R.id.toolbarButton)
        button.performClick()
        // Waits until the server records a follower.
        driver.settle { server.document("d-5").getAsJsonArray("followers").size() > 0 }
        assertEquals(listOf("u-ben"), server.document("d-5").getAsJsonArray("followers").map { it.asString })
        assertEquals(driver.front.getString(R.string.list_save_button_followed), button.text.toString())
    }

    @Test
    fun aSignedOutFollowIsRefusedAndTheButtonTurnsBack() {
        val driver = openList(null)
        val button = driver.front.findViewById<Button>(R.id.toolbarButton)
        button.performClick()
        // A signed-out follow is refused, and the button goes back to its unfollowed label.
        driver.settle { button.text.toString() == it.front.getString(R.string.list_save_button) }
        assertEquals(driver.front.getString(R.string.list_save_button), button.text.toString())
        assertEquals(0, server.document("d-5").getAsJsonArray("followers").size())
    }

    @Test
    fun theOwnerSetsTheCoverFromADocumentOfTheList() {
        val driver = openList("u-ana")
        // The owner gets no follow button.
        assertEquals(View.GONE, driver.front.findViewById<View>(R.id.toolbarButton).visibility)
        val recyclerView = driver.front.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 1 holds d-3; its more icon opens a dialog whose positive button makes that document
        // the list's cover.
        holderAt(recyclerView, 1).itemView.findViewById<View>(R.id.iconMore).performClick()
        val dialog = driver.dialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle { server.document("d-5").has("cover") }
        assertEquals("d-3", server.document("d-5").get("cover").asString)
    }

    @Test
    fun theOwnerMenuOpensTheEditor() {
        val driver = openList("u-ana")
        val menu = driver.front.findViewById<Toolbar>(R.id.list_toolbar).menu
        assertTrue(menu.findItem(R.id.edit).isVisible && menu.findItem(R.id.organize).isVisible)
        shadowOf(driver.front).clickMenuItem(R.id.edit)
        driver.settle { it.front is EditDocumentActivity }
        assertTrue(driver.front is EditDocumentActivity)
    }

    private fun organize(): Pair<AppDriver, OrganizeListActivity> {
        val driver = openList("u-ana")
        shadowOf(driver.front).clickMenuItem(R.id.organize)
        // Waits until the organizer is in front and holds both items of the list.
        driver.settle { it.front is OrganizeListActivity && organizer(it).items.size == 2 }
        return driver to driver.front as OrganizeListActivity
    }

    private fun organizer(driver: AppDriver) = driver.front.findViewById<RecyclerView>(R.id.recyclerView).adapter as OrganizeDocumentsAdapter

    @Test
    fun organizeReordersAndSaves() {
        val (driver, organize) = organize()
        val recyclerView = organize.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = organizer(driver)
        assertEquals(listOf("d-1", "d-3"), adapter.items.map { it.id })
        assertTrue(driver.screenTexts().containsAll(listOf("Sunrise over the Alps", "Whales off the coast")))
        // Moving row 0 onto row 1 swaps d-1 and d-3 in the adapter; saving sends that order.
        SwipeTouchCallback(adapter).onMove(recyclerView, holderAt(recyclerView, 0), holderAt(recyclerView, 1))
        shadowOf(organize).clickMenuItem(R.id.save)
        driver.settle { organize.isFinishing }
        assertEquals(listOf("d-3", "d-1"), items("d-5"))
        assertTrue(organize.isFinishing)
        val list = driver.front
        val grid = list.findViewById<RecyclerView>(R.id.recyclerView).adapter as SuggestionsAdapter
        // The list screen is back in front and reloads; the test waits until its grid holds both
        // items again.
        driver.settle { grid.items.size == 2 }
        assertEquals(listOf("d-3", "d-1"), grid.items.map { it.id })
    }

    @Test
    fun aSwipedDocumentComesBackWithUndo() {
        val (driver, organize) = organize()
        val recyclerView = organize.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = organizer(driver)
        // Swiping row 0 removes d-1 from the adapter at once; the snackbar's action puts it back
        // where it was.
        SwipeTouchCallback(adapter).onSwiped(holderAt(recyclerView, 0), 0)
        assertEquals(listOf("d-3"), adapter.items.map { it.id })
        driver.settle { snackbarAction(organize)?.isShown == true }
        snackbarAction(organize)!!.performClick()
        assertEquals(listOf("d-1", "d-3"), adapter.items.map { it.id })
    }

    @Test
    fun savingAnEmptiedListDeletesIt() {
        val (driver, organize) = organize()
        val recyclerView = organize.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = organizer(driver)
        SwipeTouchCallback(adapter).onSwiped(holderAt(recyclerView, 0), 0)
        // After the first swipe the former row 1 moves to position 0, so two swipes at 0 empty the
        // list.
        SwipeTouchCallback(adapter).onSwiped(holderAt(recyclerView, 0), 0)
        shadowOf(organize).clickMenuItem(R.id.save)
        (driver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle { it.server().document("d-5") == null }
        assertNull(server.document("d-5"))
        assertTrue(organize.isFinishing)
        driver.settle()
        // The activity reached just before the organizer, the list screen, closes as well.
        assertTrue(driver.reached[driver.reached.indexOf(organize) - 1].isFinishing)
    }

    /**
     * Lets lambdas that receive an AppDriver reach this test's server.
     */
    private fun AppDriver.server() = this@ListsTest.server

    /**
     * Ids handed to onSelected; JUnit creates a new test instance for each test, so each test
     * starts with an empty list.
     */
    private val selected = mutableListOf<String>()

    /**
     * The add-to-list sheet as the document page (DocumentDetailFragment) sets it up and shows it, here for
     * document d-2 by u-ana over the main screen (the document page itself is issue 7's).
     */
    private fun openSheet(): Pair<AppDriver, View> {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        // Loads d-2 through the app's own repository from Koin, synchronously with runBlocking.
        val document = runBlocking { KoinJavaComponent.get(DocumentRepository::class.java).getDocument("d-2") }
        val sheet = BottomSheetDialog(driver.front)
        val view = UserListView(driver.front)
        view.listener = object : UserListView.Listener {
            override fun onAddRequested() {}
            override fun onSelected(document: Document, showAddedSnackbar: Boolean) {
                selected += document.id
            }
        }
        // The view needs its document and listener set before showListLayout, which loads the
        // user's lists.
        view.document = document
        sheet.setContentView(view)
        view.showListLayout()
        sheet.show()
        // Returns only once the sheet's list of lists has loaded.
        driver.settle { (view.findViewById<RecyclerView>(R.id.recyclerView).adapter as DocumentAdapter).items.isNotEmpty() }
        return driver to view
    }

    @Test
    fun theSheetAddsTheDocumentToOneOfMyLists() {
        val (driver, sheet) = openSheet()
        val lists = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        // The owner has one list, d-5.
        assertEquals(listOf("d-5"), (lists.adapter as DocumentAdapter).items.map { (it as Document).id })
        holderAt(lists, 0).itemView.performClick()
        driver.settle { items("d-5")!!.contains("d-2") }
        // Picking the list appends d-2 after its existing items and reports d-5 to the listener
        // once.
        assertEquals(listOf("d-1", "d-3", "d-2"), items("d-5"))
        assertEquals(listOf("d-5"), selected)
    }

    @Test
    fun theSheetCreatesANamedListWithTheDocumentAndRefusesAnEmptyName() {
        val (driver, sheet) = openSheet()
        sheet.findViewById<View>(R.id.createListTextView).performClick()
        // Counting documents first lets the check below show that an empty name created nothing.
        val count = server.array("documents").size()
        sheet.findViewById<View>(R.id.buttonCreateList).performClick()
        driver.settle()
        assertEquals(count, server.array("documents").size())
        sheet.findViewById<EditText>(R.id.editListTitle).setText("Trips")
        sheet.findViewById<View>(R.id.buttonCreateList).performClick()
        // documentsIn gives an empty array until a "Trips" document exists, so the wait reads size
        // 0 instead of failing.
        driver.settle { it.server().documentsIn("Trips").size() > 0 }
        val created = server.array("documents").map { it as JsonObject }.first { it.get("title").asString == "Trips" }
        assertEquals("LIST", created.get("type").asString)
        assertEquals("u-ana", created.get("user").asString)
        assertEquals(listOf("d-2"), created.getAsJsonArray("items").map { it.asString })
    }

    /**
     * Returns the items of the first document with that title, or an empty array when there is
     * none.
     */
    private fun StubServer.documentsIn(title: String) =
        array("documents").map { it as JsonObject }.firstOrNull { it.get("title").asString == title }?.getAsJsonArray("items") ?: com.google.gson.JsonArray()
}
