/*
 * Robolectric tests for the profile editor, reached through the profile toolbar's menu. openEditor
 * returns both the profile and the editor, so a save can be checked first on the stub server's
 * stored user and then on the refreshed profile. Gallery is a content provider registered under
 * the MediaStore authority. It answers any query with one row whose DATA column is a picture file
 * the test writes, so a picked image URI resolves to that file. A save with a new avatar starts
 * UploadService, which the test builds and runs itself before reading the upload back from the
 * server.
 */
package com.talberex.user.views

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talberex.R
import com.talberex.camera.UploadService
import com.talberex.common.views.WebViewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.LocalDate
import java.time.Period

/** J15: edit my profile from the profile's menu; the pseudo can't be left empty; a new avatar from the gallery. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** The gallery: one picture, whose file path it gives as MediaStore's DATA column. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        // The uri, projection and selection are ignored, so every query returns the same single
        // row.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picture.absolutePath)) }
        override fun getType(uri: Uri) = "image/png"
        // Writes are no-ops: inserts give null and deletes and updates report 0 rows.
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Must be assigned before any query; a read before that throws
             * UninitializedPropertyAccessException.
             */
            lateinit var picture: File
        }
    }

    private fun openEditor(driver: AppDriver): Pair<ProfileActivity, EditProfileActivity> {
        driver.launch("talberex://profile")
        val profile = driver.front as ProfileActivity
        // performIdentifierAction runs the menu item as a tap would; the editor is the front
        // Activity after settle.
        profile.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.editProfile, 0)
        driver.settle()
        return profile to driver.front as EditProfileActivity
    }

    private fun save(edit: EditProfileActivity) = edit.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)

    @Test
    fun savedProfileIsStoredAndShown() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana")
        val (profile, edit) = openEditor(driver)
        assertEquals("Ana Lima", edit.findViewById<EditText>(R.id.editPseudo).text.toString())
        edit.findViewById<EditText>(R.id.editPseudo).setText("Ana L.")
        edit.findViewById<EditText>(R.id.editAbout).setText("Streets and tides.")
        edit.findViewById<EditText>(R.id.editCity).setText("Porto")
        edit.findViewById<EditText>(R.id.editWebsite).setText("ana.example.net")
        edit.findViewById<EditText>(R.id.editEmail).setText("ana@example.net")
        edit.findViewById<View>(R.id.editBirthday).performClick()
        val picker = driver.dialog() as DatePickerDialog
        // Months count from 0, so (2000, 0, 15) is 15 January 2000.
        picker.updateDate(2000, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        save(edit)
        // The wait ends once the save has finished the editor.
        driver.settle { edit.isFinishing }
        val stored = server.user("u-ana")
        assertEquals("Ana L.", stored.get("displayName").asString)
        assertEquals("Streets and tides.", stored.get("description").asString)
        assertEquals("Porto", stored.get("locationName").asString)
        // The website is stored inside the urls object under the key "site web".
        assertEquals("ana.example.net", stored.getAsJsonObject("urls").get("site web").asString)
        assertEquals("ana@example.net", stored.get("email").asString)
        // The age is whole years from the birth date to today: on 2026-01-14 it is 25, and on
        // 2026-01-15 it is 26.
        assertEquals(Period.between(LocalDate.of(2000, 1, 15), LocalDate.now()).years, stored.get("age").asInt)
        assertTrue(edit.isFinishing)

        // Settling again lets the profile reload with the saved values.
        driver.settle()
        assertEquals("Ana L.", profile.findViewById<TextView>(R.id.profileName).text.toString())
        // The subtitle joins the new city and the follower count.
        assertEquals("Porto • 1 follower", profile.findViewById<TextView>(R.id.profileSubtitle).text.toString())
        assertEquals("Streets and tides.", profile.findViewById<TextView>(R.id.profileDescription).text.toString())
        val medias = profile.findViewById<com.talberex.common.views.InfiniteRecyclerView>(R.id.recyclerView).adapter as com.talberex.common.views.ItemListAdapter<*>
        // Only document items are counted, and the profile still lists d-2.
        assertEquals(listOf("d-2"), medias.items.filterIsInstance<app.profile.viewmodel.ListItem.DocumentItem>().map { it.document.id })
    }

    @Test
    fun emptyPseudoIsRefusedAndPasswordOpensItsPage() {
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana")
        val (_, edit) = openEditor(driver)
        edit.findViewById<EditText>(R.id.editPseudo).setText("")
        edit.findViewById<EditText>(R.id.editCity).setText("Porto")
        save(edit)
        // The error shows and the stored user keeps both its old name and its old city "Lisbon",
        // so none of the edited fields is saved.
        driver.settle { it.screenTexts().contains(context.getString(R.string.profile_edit_error)) }
        assertTrue(driver.screenTexts().contains(context.getString(R.string.profile_edit_error)))
        assertEquals("Ana Lima", server.user("u-ana").get("displayName").asString)
        assertEquals("Lisbon", server.user("u-ana").get("locationName").asString)
        assertFalse(edit.isFinishing)

        edit.findViewById<View>(R.id.textEditPassword).performClick()
        driver.settle()
        assertEquals(WebViewActivity::class.java, driver.front.javaClass)
        // The password page's URL is built from the server's base URL.
        assertEquals(server.baseUrl() + "pages/password", driver.front.intent.getStringExtra("extra_url"))
    }

    @Test
    fun avatarFromTheGalleryIsUploaded() {
        Gallery.picture = File(context.cacheDir, "avatar.png")
        // Writes an 8 × 8 PNG in one colour, whose bytes are compared with the served avatar at
        // the end.
        FileOutputStream(Gallery.picture).use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // The storage permission is granted up front, so the editor can read the picture without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The editor waits 3 s after the upload before it returns
        val driver = AppDriver(settleMillis = 6000).onboarded().signedInAs(server, "u-ana")
        val (_, edit) = openEditor(driver)

        edit.findViewById<View>(R.id.imageProfile).performClick()
        // Discards a start recorded on the application; the pick request is read from the editor's
        // shadow, which holds the request code needed to answer it.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Any media id works here, since Gallery returns the same file for every URI.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        save(edit)
        // peek leaves the service start queued, so it is still there to be consumed below.
        driver.settle { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null }

        val upload = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertTrue(upload.getBooleanExtra(UploadService.EXTRA_UPLOAD_USER, false))
        // Robolectric does not run started services, so the test creates the service with the
        // recorded Intent and starts it with start id 1.
        Robolectric.buildService(UploadService::class.java, upload).create().startCommand(0, 1)
        driver.settle { edit.isFinishing }
        // The server records the uploaded file name, which keeps the picked file's name at its
        // end.
        val name = server.user("u-ana").get("upload").asString
        assertTrue(name.endsWith("avatar.png"))
        // The avatar served back must be byte for byte the file written above.
        assertArrayEquals(Gallery.picture.readBytes(), URL(server.baseUrl() + "images/users/u-ana").readBytes())
        assertTrue(edit.isFinishing)
    }
}
