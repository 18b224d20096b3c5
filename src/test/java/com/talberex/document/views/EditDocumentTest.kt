/*
 * Checks under Robolectric, against the test server, that an owner can edit and delete their
 * documents: a refused document opened from the profile library, a published one reached through
 * its page's edit button, and a list renamed from its menu. Each test signs in, launches the app
 * at a screen, acts on the real views, and waits with settle until the app reaches a given state.
 * It then reads the stored JSON back from the server to prove what was saved or removed. holderAt
 * forces a layout so a RecyclerView binds the row it needs, and save clicks send and waits until
 * the edit screen finishes.
 */
package com.talberex.document.views

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.profile.viewmodel.ListItem
import com.talberex.R
import com.talberex.camera.CameraPostMapActivity
import com.talberex.common.views.ItemListAdapter
import com.talberex.home.activities.MainActivity
import com.talberex.user.views.ProfileActivity
import org.junit.Assert.assertEquals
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

/**
 * J13: edit or delete my document: an unpublished one from my library (with the reason it was refused), a published
 * one from its page's edit button, a list from its menu.
 */
@RunWith(RobolectricTestRunner::class)
class EditDocumentTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A RecyclerView in a test has no size and binds no holders until laid out; measuring and
     * laying it out at 1080x1920 binds the rows that fit.
     */
    private fun holderAt(recyclerView: RecyclerView, position: Int): RecyclerView.ViewHolder {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        // The !! fails if the position lies beyond the bound rows or is -1.
        return recyclerView.findViewHolderForAdapterPosition(position)!!
    }

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    private fun save(driver: AppDriver, edit: EditDocumentActivity) {
        edit.findViewById<View>(R.id.buttonSend).performClick()
        // The screen finishes once the save has gone through, so waiting on isFinishing lets the
        // server's copy be read right after.
        driver.settle { edit.isFinishing }
    }

    @Test
    fun myRefusedDocumentShowsWhyAndSavesItsEdits() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        // Opening MainActivity with this extra is expected to land on ProfileActivity, which the
        // cast below asserts.
        driver.open(Intent(context, MainActivity::class.java).putExtra("extra_open_document_waiting", true))
        val profile = driver.front as ProfileActivity
        val library = profile.findViewById<RecyclerView>(R.id.recyclerView)
        // indexOfFirst gives -1 when d-p2 is absent, which holderAt then fails on.
        val position = (library.adapter as ItemListAdapter<*>).items.indexOfFirst { it is ListItem.DocumentItem && it.document.id == "d-p2" }
        holderAt(library, position).itemView.performClick()
        // Waits for both the edit screen and its banner, which shows why the document was refused.
        driver.settle { it.front is EditDocumentActivity && it.front.findViewById<View>(R.id.errorInfoView).visibility == View.VISIBLE }
        val edit = driver.front as EditDocumentActivity
        assertEquals("The photo is blurred.", edit.findViewById<TextView>(R.id.errorTextInfo).text.toString())
        assertEquals("Harbour lights", edit.findViewById<EditText>(R.id.textTitle).text.toString())

        edit.findViewById<EditText>(R.id.textTitle).setText("Harbour lights at night")
        edit.findViewById<EditText>(R.id.description).setText("Boats moored under the lamps.")
        edit.findViewById<EditText>(R.id.year).setText("2023")
        // A photo without a category is refused
        edit.findViewById<View>(R.id.buttonSend).performClick()
        // The same banner now holds the required-fields message instead of the refusal reason.
        assertEquals(context.getString(R.string.camera_required_fields), edit.findViewById<TextView>(R.id.errorTextInfo).text.toString())
        // The title on the server is unchanged, so nothing was sent.
        assertEquals("Harbour lights", server.document("d-p2").get("title").asString)

        edit.findViewById<View>(R.id.textCategory).performClick()
        // Picks the category row whose texts include "Travel".
        children(edit.findViewById(R.id.categoriesLayout)).first { driver.texts(it).contains("Travel") }.performClick()
        edit.findViewById<EditText>(R.id.addTag).setText("harbour")
        // The tag typed in addTag is added only when the IME done action fires.
        edit.findViewById<EditText>(R.id.addTag).onEditorAction(EditorInfo.IME_ACTION_DONE)
        edit.findViewById<SwitchCompat>(R.id.switchExplicit).isChecked = true
        edit.findViewById<View>(R.id.imageLocation).performClick()
        driver.settle { it.front is CameraPostMapActivity }
        val map = driver.front as CameraPostMapActivity
        map.findViewById<EditText>(R.id.editSearch).setText("paris")
        // Search results arrive asynchronously, so the test waits until at least one row exists.
        driver.settle { map.findViewById<ViewGroup>(R.id.layoutResults).childCount > 0 }
        map.findViewById<ViewGroup>(R.id.layoutResults).getChildAt(0).performClick()
        // Choosing a result hides the results list; the test confirms only after that.
        driver.settle { map.findViewById<View>(R.id.scrollSearch).visibility == View.GONE }
        map.findViewById<View>(R.id.buttonConfirm).performClick()
        // The chosen place comes back to the edit screen as its location title.
        driver.settle { edit.findViewById<EditText>(R.id.locationTitle).text.isNotEmpty() }
        assertEquals("Paris", edit.findViewById<EditText>(R.id.locationTitle).text.toString())

        save(driver, edit)
        val stored = server.document("d-p2")
        assertEquals("Harbour lights at night", stored.get("title").asString)
        assertEquals("Boats moored under the lamps.", stored.get("description").asString)
        // The year field is stored as dateTimeOriginal, and the place is stored by its id p-paris
        // plus its name.
        assertEquals("2023", stored.get("dateTimeOriginal").asString)
        assertEquals("c-travel", stored.get("categ_Id").asString)
        assertEquals(listOf("harbour"), stored.getAsJsonArray("tags").map { it.asString })
        assertEquals("p-paris", stored.get("location").asString)
        assertEquals("Paris", stored.get("locationName").asString)
        assertTrue(stored.get("isAdult").asBoolean)
        assertTrue(edit.isFinishing)
        // Closing the editor returns to the library.
        assertTrue(driver.front is ProfileActivity)
    }

    @Test
    fun theEditButtonOfMyDocumentPageDeletesIt() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://document/d-2")
        val page = driver.front as DocumentSwitchActivity
        // The page sets the edit button's listener once the document has loaded for its owner, so
        // the click is not made before then.
        driver.settle { page.findViewById<View>(R.id.buttonEdit).hasOnClickListeners() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.buttonEdit).visibility)
        page.findViewById<View>(R.id.buttonEdit).performClick()
        driver.settle { it.front is EditDocumentActivity }
        val edit = driver.front as EditDocumentActivity
        assertEquals("Paris rooftops", edit.findViewById<EditText>(R.id.textTitle).text.toString())
        // clickMenuItem runs the delete option without opening the menu; the alert it raises must
        // then be confirmed.
        shadowOf(edit).clickMenuItem(R.id.delete)
        (driver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the deletion on the server and the closing of the page behind the editor.
        driver.settle { server.document("d-2") == null && page.isFinishing }
        assertNull(server.document("d-2"))
        assertTrue(edit.isFinishing)
        // The page of the deleted document closes
        assertTrue(page.isFinishing)
    }

    @Test
    fun theListMenuRenamesMyList() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch("talberex://list/d-5")
        val list = driver.front as DocumentListActivity
        // The safe call keeps the wait going while the edit item is not found yet.
        driver.settle { it.front.findViewById<androidx.appcompat.widget.Toolbar>(R.id.list_toolbar).menu.findItem(R.id.edit)?.isVisible == true }
        shadowOf(list).clickMenuItem(R.id.edit)
        driver.settle { it.front is EditDocumentActivity }
        val edit = driver.front as EditDocumentActivity
        assertEquals("Favourites", edit.findViewById<EditText>(R.id.textTitle).text.toString())
        edit.findViewById<EditText>(R.id.textTitle).setText("Favourite places")
        save(driver, edit)
        assertEquals("Favourite places", server.document("d-5").get("title").asString)
        assertTrue(edit.isFinishing)
        // The list screen shows the new title once it is back in front.
        assertTrue(driver.screenTexts().contains("Favourite places"))
    }
}
