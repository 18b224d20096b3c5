/*
 * Offers media upload through two bottom sheets: an upload menu with photo capture, video capture
 * and a preview of the newest gallery image, and an import menu for picking a photo or a video.
 * Each choice first passes a permission check, and when a permission has to be asked for,
 * onRequestPermissionsResult reruns the same action once it is granted. Camera and picker results
 * come back through onActivityResult, which closes both sheets and passes a file URI to the post
 * screen. A pending photo's path is kept in currentPath and saved across recreation, because the
 * camera app writes into a file this activity created before launching it.
 */
package app.upload

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.di.withContext
import app.support.AnalyticsTracker
import app.support.PermissionUtils
import app.support.ViewUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talberex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Subclasses open the flow with showUploadSheet. onCreate must have run first, since the sheets
 * and bottomView are lateinit and only built there.
 */
abstract class CameraUploadActivity : BaseActivity() {

    protected lateinit var bottomSheetDialogUpload: BottomSheetDialog

    protected lateinit var bottomSheetDialogGallery: BottomSheetDialog

    /**
     * Content of the upload sheet. showUploadSheet sets its click listeners and loadImage draws
     * the gallery preview into it.
     */
    private lateinit var bottomView: View

    /**
     * Absolute path of the file made for the latest photo capture. It is null until
     * createImageFile succeeds, and it is restored from the saved bundle so a result that arrives
     * after recreation still finds its file.
     */
    private var currentPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            currentPath = it.getString(EXTRA_CURRENT_PATH)
        }
        // Upload Menu alert dialog:
        bottomSheetDialogUpload = BottomSheetDialog(this)
        bottomView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_main_dialog_camera, null)
        bottomSheetDialogUpload.setContentView(bottomView)

        // Behavior of the sheet hosting the upload menu, adjusted to the menu's height once shown:
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomView.parent as View)
        // The view has no height until it is laid out, so its height is read only once the dialog
        // is shown.
        bottomSheetDialogUpload.setOnShowListener {
            bottomSheetBehavior.setPeekHeight(bottomView.height)
        }
        // Import Menu alert dialog:
        bottomSheetDialogGallery = BottomSheetDialog(this)
        val bottomViewGallery = LayoutInflater.from(applicationContext).inflate(R.layout.layout_main_dialog_gallery, null)
        // The import sheet's listeners are set once here, unlike the upload sheet, whose listeners
        // showUploadSheet sets on every call.
        bottomViewGallery.findViewById<TextView>(R.id.txtGalleryPhoto).setOnClickListener { launchImagePicker() }
        bottomViewGallery.findViewById<TextView>(R.id.txtGalleryVideo).setOnClickListener { launchVideoPicker() }
        bottomSheetDialogGallery.setContentView(bottomViewGallery)
    }

    /**
     * Both pickers use CAMERA_MENU_CODE_GALLERY, so onActivityResult handles a picked photo and a
     * picked video the same way, by turning the returned URI into a file path.
     */
    private fun launchImagePicker() {
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
            this@CameraUploadActivity.startActivityForResult(this, CAMERA_MENU_CODE_GALLERY)
            AnalyticsTracker.logEvent("Clicked", "Camera choice - Import from library")
        }
    }

    private fun launchVideoPicker() {
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
            this@CameraUploadActivity.startActivityForResult(this, CAMERA_MENU_CODE_GALLERY)
            AnalyticsTracker.logEvent("Clicked", "Camera choice - Import from library")
        }
    }

    /**
     * Queries off the main thread, sorted by DATE_ADDED descending, so the first row is the newest
     * image. Only that row's DATA path is loaded, and on the main thread because it touches a
     * view. A null cursor or an empty result leaves the preview unchanged.
     */
    private fun queryLastGalleryPhoto() = lifecycleScope.launch(Dispatchers.Default) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
        val cursor = this@CameraUploadActivity.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")
        cursor?.use {
            val column_index_data = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            if (it.moveToFirst()) {
                withContext(Dispatchers.Main) {
                    loadImage(it.getString(column_index_data))
                }
            }
            // withContext suspends until the main-thread block has read the row, so the cursor is
            // still open while getString runs; use closes it only afterwards.
        }
    }

    /**
     * Draws the image at path into the ivGallery preview on the upload sheet.
     */
    private fun loadImage(path: String) {
        withContext(applicationContext).load(path)
                .transform(CenterCrop(), RoundedCorners(ViewUtils.dpToPx(this@CameraUploadActivity, 4)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(bottomView.findViewById<ImageView>(R.id.ivGallery))
    }

    /**
     * FEATURE_CAMERA_ANY is true for any front, back or external camera.
     */
    private fun hasCameraFeature() = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /**
     * The target file is created first so the camera app writes the photo there through a content
     * URI, and onActivityResult then reads currentPath instead of the result data. If the file
     * can't be created, nothing launches. Errors from building the URI or starting the intent are
     * recorded to Crashlytics and shown in a snackbar.
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (hasCameraFeature()) {
            val photoFile: File? = createImageFile()
            try {
                photoFile?.also {
                    // The authority must match a FileProvider declared under the package name plus
                    // ".fileprovider". getUriForFile throws IllegalArgumentException for a file
                    // outside its configured paths, and the catch below takes that.
                    val photoURI: Uri = FileProvider.getUriForFile(this@CameraUploadActivity, "$packageName.fileprovider", it)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(intent, CAMERA_MENU_CODE_SNAPSHOT)
                    AnalyticsTracker.logEvent("Clicked", "Camera choice - Take a photo")
                }
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                Snackbar.make(window.decorView, getString(R.string.image_not_readable_error), Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The result uses CAMERA_MENU_CODE_GALLERY, so a recorded clip follows the same path as a
     * picked file.
     */
    private fun launchVideoCapture() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra("android.intent.extra.quickCapture", true)
        if (hasCameraFeature()) {
            startActivityForResult(intent, CAMERA_MENU_CODE_GALLERY)
            AnalyticsTracker.logEvent("Clicked", "Camera choice - Record a video")
        }
    }

    /**
     * The prefix carries a timestamp to the second, and createTempFile adds characters that keep
     * the name unique, so two captures in the same second still get separate files.
     */
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // check if for any reason the directory does not exist (e.g. media is not mounted)
        val targetStorageDir = if (storageDir == null) {
            File(this@CameraUploadActivity.application.getExternalFilesDir(null), Environment.DIRECTORY_PICTURES)
        } else {
            storageDir
        }
        // If mkdir fails, createTempFile throws below, and the catch turns that into a null
        // result.
        if (!targetStorageDir.exists()) {
            targetStorageDir.mkdir()
        }
        var image: File? = null
        try {
            image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, targetStorageDir /* directory */
            )
        } catch (e: Exception) {
            /* NO-OP. */
        }
        // Remember the path for handling the capture result
        currentPath = image?.absolutePath
        // A null result also sets currentPath to null, replacing any earlier path, and
        // launchCamera then starts nothing.
        return image
    }

    /**
     * The gallery preview is queried only when storage permission is already held; this check
     * passes no request code. Listeners are set again on each call, replacing the old ones. Each
     * camera action passes its own permission code so onRequestPermissionsResult knows which
     * action to resume.
     */
    fun showUploadSheet() {
        bottomSheetDialogUpload.show()
        bottomSheetDialogGallery.hide()
        if (PermissionUtils.checkWritePermission(this@CameraUploadActivity, CAMERA_MENU_CODE_LAST)) queryLastGalleryPhoto()
        bottomView.findViewById<TextView>(R.id.txtPhoto).setOnClickListener {
            if (PermissionUtils.checkCameraPermission(this@CameraUploadActivity, PERMISSION_CODE_SNAPSHOT)) launchCamera()
        }
        bottomView.findViewById<TextView>(R.id.txtVideo).setOnClickListener {
            if (PermissionUtils.checkCameraPermission(this@CameraUploadActivity, CAMERA_MENU_CODE_VIDEO)) launchVideoCapture()
        }
        bottomView.findViewById<TextView>(R.id.txtGalleryTitle).setOnClickListener {
            showGallerySheet()
        }
    }

    /**
     * The sheets switch only while permission is held. Otherwise the result that comes back under
     * PERMISSION_CODE_GALLERY calls this again once it is granted.
     */
    fun showGallerySheet() {
        if (PermissionUtils.checkWritePermission(this@CameraUploadActivity, PERMISSION_CODE_GALLERY)) {
            bottomSheetDialogGallery.show()
            bottomSheetDialogUpload.dismiss()
        }
    }

    /**
     * Open so a subclass can change how a picked or recorded file is posted. POST_MENU_CODE brings
     * its result back to onActivityResult, whereas a captured photo starts the post screen without
     * one.
     */
    open fun openCameraPost(file: File) = startActivityForResult(com.talberex.camera.CameraPostActivity.createIntent(applicationContext, Uri.fromFile(file).toString()), POST_MENU_CODE)


    /**
     * Both sheets are dismissed for every result, cancellations included.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        bottomSheetDialogUpload.dismiss()
        bottomSheetDialogGallery.dismiss()
        // A captured photo is broadcast to the media scanner so it shows up in the gallery, and
        // its file URI is then handed to the post screen.
        if (requestCode == CAMERA_MENU_CODE_SNAPSHOT && resultCode == Activity.RESULT_OK && currentPath != null) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val file = File(currentPath!!)
            val contentUri: Uri = Uri.fromFile(file)
            mediaScanIntent.data = contentUri
            sendBroadcast(mediaScanIntent)

            startActivity(com.talberex.camera.CameraPostActivity.createIntent(applicationContext, contentUri.toString()))
        }
        // Pickers and video capture return their media as intent data. A URI that can't be
        // resolved to a path is dropped quietly, while a path with no file behind it shows a
        // toast.
        val uri = intent?.data
        if (requestCode == CAMERA_MENU_CODE_GALLERY && resultCode == Activity.RESULT_OK && uri != null) {
            PermissionUtils.getRealPathFromUri(this@CameraUploadActivity, applicationContext, uri)?.let { path ->
                val currentTaskedFile = File(path)
                if (currentTaskedFile.exists()) openCameraPost(currentTaskedFile) else Toast.makeText(applicationContext, "Error retrieving media", Toast.LENGTH_SHORT).show()
            }
        }
        if (requestCode == POST_MENU_CODE && resultCode == Activity.RESULT_OK) {
            bottomSheetDialogGallery.dismiss()
        }
    }

    /**
     * Each request code maps back to the action that asked for it. Only the first grant result is
     * checked, and an empty array, as when the request is interrupted, counts as a rejection.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_MENU_CODE_LAST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                queryLastGalleryPhoto()
                AnalyticsTracker.logEvent("Clicked", "Camera choice - Storage Permission Accepted")
            } else {
                AnalyticsTracker.logEvent("Clicked", "Camera choice - Storage Permission Rejected")
            }
        }
        if (requestCode == PERMISSION_CODE_GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallerySheet()
                AnalyticsTracker.logEvent("Clicked", "Camera choice - Storage Permission Accepted")
            } else {
                AnalyticsTracker.logEvent("Clicked", "Camera choice - Storage Permission Rejected")
            }
        }
        if (requestCode == PERMISSION_CODE_SNAPSHOT) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
                AnalyticsTracker.logEvent("Clicked", "Camera choice Accept Permission")
            } else {
                AnalyticsTracker.logEvent("Clicked", "Camera choice Reject Permission")
            }
        }
        if (requestCode == CAMERA_MENU_CODE_VIDEO) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchVideoCapture()
                AnalyticsTracker.logEvent("Clicked", "Camera choice Accept Permission")
            } else {
                AnalyticsTracker.logEvent("Clicked", "Camera choice Reject Permission")
            }
        }
    }

    /**
     * Keeps the pending capture path in case the activity is destroyed while the camera app is in
     * front.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_CURRENT_PATH, currentPath)
    }

    /**
     * Activity request codes and permission codes go to separate callbacks, so each group only has
     * to be unique within its own set.
     */
    companion object {
        private const val EXTRA_CURRENT_PATH = "current_path"

        // Activity request codes
        private const val CAMERA_MENU_CODE_SNAPSHOT = 1111
        private const val CAMERA_MENU_CODE_GALLERY = 3333
        private const val POST_MENU_CODE = 44444

        // Permission request codes
        private const val CAMERA_MENU_CODE_LAST = 42
        private const val PERMISSION_CODE_GALLERY = 422
        private const val PERMISSION_CODE_SNAPSHOT = 43
        private const val CAMERA_MENU_CODE_VIDEO = 44
    }

}
