/*
 * Runs the camera tab's contribution flow in Robolectric against the stub server. Each test
 * launches MainActivity and reaches CameraPostActivity through the camera, the gallery or a direct
 * intent. It then runs UploadService by hand from the intent the app started, and checks the
 * server's documents and uploads, the notification and MainActivity's upload bar. The steps come
 * in a fixed order: open the form, run the upload, wait for the draft document, then fill in the
 * form and post. New documents are told apart from the seeded ones by an id above d-7.
 */
package com.talberex.camera

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.di2.AppPreferences
import app.document.lists.DocumentAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.talberex.R
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.home.activities.MainActivity
import com.talberex.user.views.EditProfileTest
import com.talberex.user.views.ProfileActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.io.OutputStream
import java.net.URL

/**
 * J12: contribute a post from the camera tab: a photo taken with the camera app or a picture from the gallery, the
 * post form (title, description, year, category, tags, place, lists, explicit), uploaded by UploadService while the
 * form is filled; cancel deletes the draft. Here the camera app and the gallery are the test's stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class CameraPostTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Writes a 12 by 8 bitmap filled with one color as a JPEG at quality 90, then closes the
     * stream.
     */
    private fun picture(out: OutputStream, color: Int) = out.use {
        Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /**
     * Throws if the sheet is null or has no view with that id.
     */
    private fun sheetView(dialog: BottomSheetDialog?, id: Int): View = dialog!!.findViewById<View>(id)!!

    /** Runs the upload that the post form started, as Android would run the started service. */
    private fun runUpload(): Intent {
        // Takes the next started-service intent off the queue, so each call uses up one start. The
        // service is then built, created and given that intent with startId 1, since Robolectric
        // doesn't run started services by itself.
        val upload = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(UploadService::class.java, upload).create().startCommand(0, 1)
        return upload
    }

    /**
     * A document counts as new only if its id is d- followed by a number above 7: d-8 counts,
     * while d-5 and ids that aren't numbers don't.
     */
    private fun newDocuments() = server.array("documents").map { it as JsonObject }.filter { it.get("id").asString.startsWith("d-") && it.get("id").asString.drop(2).toIntOrNull()?.let { n -> n > 7 } == true }

    /** The title of the upload's notification. */
    private fun notified(): String? = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .getNotification(1)?.extras?.getString(Notification.EXTRA_TITLE)

    /**
     * Measures and lays out the list at 1080 by 1920 so that its view holders exist; without a
     * layout the lookup returns null and the !! throws.
     */
    private fun holderAt(recyclerView: RecyclerView, position: Int): RecyclerView.ViewHolder {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        return recyclerView.findViewHolderForAdapterPosition(position)!!
    }

    /**
     * Direct children only, in their order.
     */
    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    @Test
    fun photoFromTheCameraIsPostedWithItsDetails() {
        // Declares a camera on the device before the photo option is used.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        val main = driver.front as MainActivity
        main.findViewById<View>(R.id.camera).performClick()
        // Waits for the contribution offer, which a user who isn't premium sees before the upload
        // sheet.
        driver.settle { main.findViewById<View>(R.id.offerButton) != null }
        // Not premium: the contribution offer first, then the upload sheet
        main.findViewById<View>(R.id.offerButton).performClick()
        driver.settle { it.dialog() is BottomSheetDialog }
        val sheet = driver.dialog() as BottomSheetDialog
        sheetView(sheet, R.id.txtPhoto).performClick()
        // The photo option requests exactly one permission, the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Granting the permission in the shadow isn't enough: the result is also delivered to the
        // activity by hand, as the system would deliver it after its prompt.
        main.onRequestPermissionsResult(shadowOf(main).lastRequestedPermission.requestCode, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Waits until an intent for another app, here the capture, has been fired.
        driver.settle { it.external.isNotEmpty() }

        // The camera app writes its photo where the app asked, then answers
        val capture = driver.external.last()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri goes through the app's file provider.
        assertEquals("com.talberex.fileprovider", output.authority)
        // Writes the photo under the Uri's last path segment in the external Pictures directory,
        // then answers the capture with RESULT_OK.
        picture(FileOutputStream(File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)), 0xff2a9d8f.toInt())
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        driver.settle { it.front is CameraPostActivity }
        val post = driver.front as CameraPostActivity
        // The upload sheet is closed once the form is open.
        assertFalse(sheet.isShowing)

        // The upload runs before the form is filled in.
        val upload = runUpload()
        assertTrue(upload.getBooleanExtra(UploadService.EXTRA_UPLOAD_DOCUMENT, false))
        driver.settle { notified() == context.getString(R.string.actionbar_media_posted) }
        // Exactly one new document exists, the draft created by the upload, owned by the signed-in
        // user.
        val document = newDocuments().single()
        assertEquals("u-ana", document.get("user").asString)
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.buttonPost).visibility)
        // The upload's progress went to MainActivity's upload bar and to a notification
        assertEquals(100, main.findViewById<ProgressBar>(R.id.progressBarUpload).progress)
        assertEquals("100%", main.findViewById<TextView>(R.id.textProgress).text.toString())
        // The bar stops at 100% and its container is hidden again.
        assertEquals(View.GONE, main.findViewById<View>(R.id.uploadProgression).visibility)
        assertEquals(context.getString(R.string.actionbar_media_posted), notified())

        post.findViewById<EditText>(R.id.textTitle).setText("Tram at night")
        post.findViewById<EditText>(R.id.description).setText("The last tram of the evening.")
        post.findViewById<EditText>(R.id.year).setText("2024")
        post.findViewById<View>(R.id.textCategory).performClick()
        // Taps the category row whose texts include Animals; the field then shows the parent
        // category and the child.
        children(post.findViewById(R.id.categories)).first { driver.texts(it).contains("Animals") }.performClick()
        assertEquals("Nature : Animals", post.findViewById<TextView>(R.id.textCategory).text.toString())
        post.findViewById<EditText>(R.id.addTag).setText("tram")
        // The Done action on the tag field adds the tag.
        post.findViewById<EditText>(R.id.addTag).onEditorAction(EditorInfo.IME_ACTION_DONE)
        post.findViewById<SwitchCompat>(R.id.adult).isChecked = true

        // The place: a search on the post map
        post.findViewById<View>(R.id.camera_post_map_preview).performClick()
        driver.settle { it.front is CameraPostMapActivity }
        val map = driver.front as CameraPostMapActivity
        // A partial query; its only result is Paris.
        map.findViewById<EditText>(R.id.editSearch).setText("Par")
        driver.settle { map.findViewById<ViewGroup>(R.id.layoutResults).childCount > 0 }
        assertEquals(listOf("Paris"), children(map.findViewById(R.id.layoutResults)).map { it.findViewById<TextView>(R.id.text).text.toString() })
        map.findViewById<ViewGroup>(R.id.layoutResults).getChildAt(0).performClick()
        // Choosing a result hides the search results, and the place is then confirmed.
        driver.settle { map.findViewById<View>(R.id.scrollSearch).visibility == View.GONE }
        map.findViewById<View>(R.id.buttonConfirm).performClick()
        driver.settle { post.findViewById<EditText>(R.id.locationTitle).text.isNotEmpty() }
        assertEquals("Paris", post.findViewById<EditText>(R.id.locationTitle).text.toString())

        // A list of mine, from the add-to-list sheet
        post.findViewById<View>(R.id.playlist_add).performClick()
        val lists = (driver.dialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.recyclerView)!!
        // Waits until the user's lists have loaded into the sheet.
        driver.settle { (lists.adapter as DocumentAdapter).items.isNotEmpty() }
        holderAt(lists, 0).itemView.performClick()
        // Waits for more than one child in lists_view, meaning the chosen list has been added.
        driver.settle { post.findViewById<ViewGroup>(R.id.lists_view).childCount > 1 }
        assertEquals(listOf("Favourites"), driver.texts(post.findViewById(R.id.lists_view)))
        // Counts the five visibility icons drawn with the on image; with this form filled in, all
        // five are on.
        val green = (0 until 5).count { index ->
            val icon = post.findViewById<ImageView>(listOf(R.id.postVisibility20, R.id.postVisibility40, R.id.postVisibility60, R.id.postVisibility80, R.id.postVisibility100)[index])
            shadowOf(icon.drawable).createdFromResId == R.drawable.ic_visibilite_on
        }
        assertEquals(5, green)

        post.findViewById<View>(R.id.buttonPost).performClick()
        driver.settle { it.front is ProfileActivity }
        val id = document.get("id").asString
        val stored = server.document(id)
        assertEquals("Tram at night", stored.get("title").asString)
        assertEquals("The last tram of the evening.", stored.get("description").asString)
        assertEquals("2024", stored.get("dateTimeOriginal").asString)
        // The category is stored by its id, c-animals, not by its label.
        assertEquals("c-animals", stored.get("categ_Id").asString)
        assertEquals(listOf("tram"), stored.getAsJsonArray("tags").map { it.asString })
        assertEquals("p-paris", stored.get("location").asString)
        assertEquals("Paris", stored.get("locationName").asString)
        // The latitude must be within 0.01 of 48.8566.
        assertEquals(48.8566, stored.get("gpsLatitude").asDouble, 0.01)
        assertTrue(stored.get("isAdult").asBoolean)
        // The list chosen in the sheet, d-5, now holds the new document's id.
        assertTrue(server.document("d-5").getAsJsonArray("items").map { it.asString }.contains(id))
        // The bytes the server serves for the document match the file the upload was given.
        assertArrayEquals(File(Uri.parse(upload.getStringExtra(UploadService.EXTRA_FILE_PATH)).path!!).readBytes(),
            URL(server.baseUrl() + "images/documents/" + id).readBytes())
        // Then my profile's library with the "media sent" dialog, and the rating prompt for the next start
        assertTrue(driver.screenTexts().contains(context.getString(R.string.media_sent_title)))
        // The rating flag is set in the app's shared preferences.
        assertTrue(context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE).getBoolean("should_display_rating_dialog", false))
    }

    @Test
    fun galleryPictureWithoutTitleIsRefusedAndCancelDeletesTheDraft() {
        // The gallery provider serves this file; the provider is registered below under
        // MediaStore's authority.
        EditProfileTest.Gallery.picture = File(context.cacheDir, "harbour.jpg")
        picture(FileOutputStream(EditProfileTest.Gallery.picture), 0xffe76f51.toInt())
        Robolectric.setupContentProvider(EditProfileTest.Gallery::class.java, MediaStore.AUTHORITY)
        // Grants the storage permission up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A premium user goes straight to the upload sheet
        server.user("u-ana").addProperty("subscribed", true)
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        val main = driver.front as MainActivity
        main.findViewById<View>(R.id.camera).performClick()
        driver.settle { it.dialog() is BottomSheetDialog }
        assertNull(main.supportFragmentManager.findFragmentByTag("DialogContributionOffer"))
        // Taps the gallery entry first, then its photo choice.
        sheetView(driver.dialog() as BottomSheetDialog, R.id.txtGalleryTitle).performClick()
        sheetView(driver.dialog() as BottomSheetDialog, R.id.txtGalleryPhoto).performClick()
        driver.settle { it.external.isNotEmpty() }
        val pick = driver.external.last()
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Answers the pick with a media Uri, which must resolve to the gallery file, as the next
        // check on the upload's path shows.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/9")))
        driver.settle { it.front is CameraPostActivity }
        val post = driver.front as CameraPostActivity
        // The upload is given the gallery file's own absolute path.
        assertEquals(EditProfileTest.Gallery.picture.absolutePath, runUpload().getStringExtra(UploadService.EXTRA_FILE_PATH))
        driver.settle { post.findViewById<View>(R.id.buttonPost).visibility == View.VISIBLE }
        val id = newDocuments().single().get("id").asString

        // Posting without a title shows the required-fields error and leaves the draft on the
        // server without a title.
        post.findViewById<View>(R.id.buttonPost).performClick()
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.errorInfoView).visibility)
        assertEquals(context.getString(R.string.camera_required_fields), post.findViewById<TextView>(R.id.errorTextInfo).text.toString())
        assertFalse(server.document(id).has("title"))

        // Back asks for confirmation; the positive button cancels the post.
        post.onBackPressed()
        (driver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the server no longer has the draft; then the form is finishing and
        // MainActivity is in front.
        driver.settle { server.document(id) == null }
        assertNull(server.document(id))
        assertTrue(post.isFinishing)
        assertTrue(driver.front is MainActivity)
    }

    @Test
    fun uploadTriesFourTimesThenReportsTheFailure() {
        val file = File(context.cacheDir, "waves.jpg")
        picture(FileOutputStream(file), 0xff264653.toInt())
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        val main = driver.front as MainActivity
        // Opens the form straight from a file Uri, without the sheet.
        driver.open(CameraPostActivity.createIntent(context, Uri.fromFile(file).toString()))
        // The upload works apart from the test thread, so the test waits for the draft by polling.
        runUpload()
        // The draft goes away on the server (another of my devices deletes it) while the file is sent: the upload
        // waits for the main thread once the draft exists, so it is deleted before the file is sent
        val deadline = System.currentTimeMillis() + 10000
        // Polls every 20 ms, for at most 10 s, until the draft appears.
        while (newDocuments().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // Removes the draft while holding the lock of the server's data.
        synchronized(server.data()) { server.array("documents").remove(newDocuments().single()) }
        driver.settle { notified() == context.getString(R.string.notification_post_media_error_title) }
        // Four upload requests for this file name, one for each try named by the test.
        assertEquals(4, server.array("uploads").count { (it as JsonObject).get("name").asString.endsWith("waves.jpg") })
        assertEquals(context.getString(R.string.notification_post_media_error_title), notified())
        // The upload bar is hidden after the failure.
        assertEquals(View.GONE, main.findViewById<View>(R.id.uploadProgression).visibility)
    }

    @Test
    fun signedOutCameraTabAsksToSignIn() {
        // Launched without a signed-in user.
        val driver = AppDriver().onboarded().launch()
        val main = driver.front as MainActivity
        main.findViewById<View>(R.id.camera).performClick()
        driver.settle { it.dialog() != null }
        // The dialog under the SIGNIN_DIALOG tag is a SignInRequiredDialog whose reason is POST.
        val dialog = main.supportFragmentManager.findFragmentByTag("SIGNIN_DIALOG") as SignInRequiredDialog
        assertEquals(SignInRequiredDialog.SignInReason.POST, dialog.reason)
        assertTrue(driver.dialog()!!.isShowing)
    }
}
