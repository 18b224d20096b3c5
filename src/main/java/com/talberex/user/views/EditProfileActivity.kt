/*
 * Edits the signed-in user's profile: the screen fills its form from a User passed in the intent,
 * or from the session's current user if there is one, then lets the user change text fields, pick
 * a birth date and choose a gallery image. On save it builds a changed copy of the User and sends
 * it through updateManager. If that succeeds and no image was picked, the user is returned at
 * once. If an image was picked, an upload service is started, and the screen returns only when the
 * DocumentRepository calls uploadFinished; that callback can only arrive between onStart and
 * onStop, while the listener is registered.
 */
package com.talberex.user.views

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.api.ConfigurationRepository
import storage.AvatarSettings
import app.camera.DocumentRepository
import app.di.withActivity
import app.di2.AppPreferences
import app.profile.viewmodel.ProfileViewModel
import app.support.AnalyticsTracker
import app.support.UserSession
import app.support.ViewUtils
import app.upload.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.talberex.R
import com.talberex.camera.UploadService
import com.talberex.common.models.Document
import com.talberex.common.models.Urls
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.WebViewActivity
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Implements DocumentRepository.Listener to get upload callbacks and OnDateSetListener so the
 * birthday picker can report back to this activity.
 */
class EditProfileActivity : BaseActivity(), DocumentRepository.Listener, DatePickerDialog.OnDateSetListener {

    companion object {
        private const val EXTRA_USER = "extra_user"
        private const val PICK_IMAGE_REQUEST = 42

        /**
         * The User must be put under EXTRA_USER; onCreate finishes the activity when it cannot
         * read it back.
         */
        fun createIntent(context: Context, user: User): Intent {
            val intent = Intent(context, EditProfileActivity::class.java)
            intent.putExtra(EXTRA_USER, user)
            return intent
        }
    }

    private val updateManager by inject<ProfileViewModel>()
    private val sessionListener by inject<DocumentRepository>()
    private val profileViewModel by inject<AvatarSettings>()
    private val configHolder by inject<ConfigurationRepository>()

    /**
     * Set in onCreate before anything reads it; saveProfile replaces it with the server's result
     * after a successful edit.
     */
    private lateinit var user: User
    /**
     * Null means no new picture was chosen; saveProfile uses this to decide between starting an
     * upload and returning at once.
     */
    private var imageFile: File? = null
    /**
     * Birth date picked but not yet saved, in the same string pattern as user.birthDate; it takes
     * precedence over user.birthDate both when the picker reopens and in saveProfile.
     */
    private var pendingBirthDate: String? = null
    /**
     * Kept so that a repeated uploadFinished or onDestroy can cancel the delayed
     * cache-clear-and-return job.
     */
    private var uploadFinishedJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // Each early finish is followed by return so that the lateinit user is never read
        // uninitialised.
        val intent = intent
        if (intent == null) {
            finish()
            return
        }

        val extra = intent.extras
        if (extra == null) {
            finish()
            return
        }

        user = extra.getParcelable(EXTRA_USER) ?: run {
            finish()
            return
        }

        // The session's user, when present, overrides the one from the extras; the session itself
        // is only updated after a successful save.
        UserSession.getCurrentUser()?.let {
            user = it.copy()
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_cross_white)
        title = getString(R.string.profile_edit_title)

        // A signature built from the current time gives Glide a new cache key, so the avatar is
        // fetched again rather than shown from cache.
        withActivity(this@EditProfileActivity)
            .load(ImageUrls.userImageUrl(user, ImageUrls.ImageSize.XSMALL))
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .circleCrop()
            .into(findViewById<ImageView>(R.id.imageProfile))

        findViewById<TextView>(R.id.textEditPicture).setOnClickListener { pickImage() }
        findViewById<ImageView>(R.id.imageProfile).setOnClickListener { pickImage() }

        findViewById<TextInputLayout>(R.id.inputPseudo).hint = getString(R.string.profile_edit_pseudo).uppercase(Locale.getDefault())
        findViewById<TextInputLayout>(R.id.inputFirstname).hint = getString(R.string.profile_edit_firstname).uppercase(Locale.getDefault())
        findViewById<TextInputLayout>(R.id.inputLastname).hint = getString(R.string.profile_edit_lastname).uppercase(Locale.getDefault())
        findViewById<TextInputLayout>(R.id.inputAbout).hint = getString(R.string.profile_edit_about).uppercase(Locale.getDefault())
        findViewById<TextInputLayout>(R.id.inputWebsite).hint = getString(R.string.profile_edit_website).uppercase(Locale.getDefault())
        findViewById<TextInputLayout>(R.id.inputCity).hint = getString(R.string.profile_edit_city).uppercase(Locale.getDefault())
        findViewById<TextInputLayout>(R.id.inputEmail).hint = getString(R.string.profile_edit_email).uppercase(Locale.getDefault())

        val changePassword = getString(R.string.profile_edit_button_password)
        val spannable = SpannableString(changePassword)
        ViewUtils.applyLinkStyle(spannable, changePassword)
        findViewById<TextView>(R.id.textEditPassword).text = spannable
        // Read once here; when it is null, the click falls back to the default URL from
        // AppPreferences.
        val forgotLink = configHolder.getConfiguration().forgotPasswordURL
        findViewById<TextView>(R.id.textEditPassword).setOnClickListener {
            val url = forgotLink ?: AppPreferences.defaultForgotPasswordURL()
            startActivity(WebViewActivity.createIntent(applicationContext, url, getString(R.string.profile_edit_button_password)))
            AnalyticsTracker.logEvent("Clicked", "Edit Profile - Change password")
        }

        findViewById<EditText>(R.id.editPseudo).setText(user.displayName)
        // Falls back to user.name when firstName is null.
        findViewById<EditText>(R.id.editFirstname).setText(user.firstName ?: user.name)
        findViewById<EditText>(R.id.editLastname).setText(user.lastName)
        findViewById<EditText>(R.id.editAbout).setText(user.description)
        findViewById<EditText>(R.id.editWebsite).setText(user.urls?.webSite)
        findViewById<EditText>(R.id.editCity).setText(user.locationName)
        findViewById<EditText>(R.id.editEmail).setText(user.email)

        // Shows only the saved user.birthDate; a pending pick is shown by onDateSet itself.
        updateBirthdayView()

        findViewById<TextView>(R.id.editBirthday).setOnClickListener {
            // The default picker date is 20 September 1990, because Calendar.MONTH counts from 0,
            // so 8 is September. It is kept when there is no date or the stored date fails to
            // parse.
            val c = Calendar.getInstance()
            c.set(Calendar.YEAR, 1990)
            c.set(Calendar.MONTH, 8)
            c.set(Calendar.DAY_OF_MONTH, 20)
            if (user.birthDate != null || pendingBirthDate != null) {
                try {
                    // Z accepts offsets like +0100, so "1985-03-04T00:00:00+0100" parses to 4
                    // March 1985, and the picker then receives month 2.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)
                    c.time = sdf.parse(if (pendingBirthDate == null) user.birthDate else pendingBirthDate)
                } catch (ignored: ParseException) {
                }
            }
            // This activity is the callback, so the chosen date arrives in onDateSet.
            val datePickerDialog = DatePickerDialog(this@EditProfileActivity,
                R.style.WhiteDialog, this@EditProfileActivity,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.show()
        }
    }

    /**
     * Parses user.birthDate with the stored pattern and shows it in the device's short date
     * format; a null or unparseable value shows the "not set" text instead.
     */
    private fun updateBirthdayView() {
        if (user.birthDate != null) {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)
                val c = Calendar.getInstance()
                c.time = sdf.parse(user.birthDate)
                val dateFormat = android.text.format.DateFormat.getDateFormat(applicationContext)
                val date = dateFormat.format(c.time)
                findViewById<TextView>(R.id.editBirthday).text = date
            } catch (ignored: ParseException) {
                findViewById<TextView>(R.id.editBirthday).text = getString(R.string.edit_profile_birthdate_not_set)
            }
        } else {
            findViewById<TextView>(R.id.editBirthday).text = getString(R.string.edit_profile_birthdate_not_set)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns saveProfile's result, which is always true, so the save item counts as handled
     * before the server replies.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.save) {
            return saveProfile()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The Calendar keeps the current time of day, so picking 15 January 2000 at 14:30 in a +0100
     * zone stores about "2000-01-15T14:30:00+0100".
     */
    override fun onDateSet(picker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val c = Calendar.getInstance()
        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, monthOfYear)
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val dateFormat = android.text.format.DateFormat.getDateFormat(applicationContext)
        val formatted = dateFormat.format(c.time)
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)
            pendingBirthDate = sdf.format(c.time)
        } catch (ignored: ParseException) {
        }

        // Only the label and pendingBirthDate change; user keeps its old birthDate until
        // saveProfile.
        findViewById<TextView>(R.id.editBirthday).text = formatted
    }


    /**
     * Undoes the visibility swap made by saveProfile so the form can be edited again, then shows
     * the error snackbar.
     */
    private fun showUpdateError() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
        val snackbar = Snackbar.make(findViewById(R.id.imageProfile), getString(R.string.profile_edit_error), Snackbar.LENGTH_LONG)
        ViewUtils.styleSnackbar(snackbar).show()
    }

    /**
     * Hides the form behind the progress bar while the request runs. Only the description is
     * trimmed; the other fields are sent exactly as typed.
     */
    private fun saveProfile(): Boolean {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        val newDisplayName = findViewById<EditText>(R.id.editPseudo).text.toString()
        val newFirstName = findViewById<EditText>(R.id.editFirstname).text.toString()
        val newLastName = findViewById<EditText>(R.id.editLastname).text.toString()
        val newLocationName = findViewById<EditText>(R.id.editCity).text.toString()
        val newDescription = findViewById<EditText>(R.id.editAbout).text.toString().trim()
        val newBirthDate = if (pendingBirthDate != null) pendingBirthDate else user.birthDate
        val newWebSite = findViewById<EditText>(R.id.editWebsite).text.toString()
        val newEmail = findViewById<EditText>(R.id.editEmail).text.toString()
        // Copying existing urls keeps their other fields and replaces only webSite.
        val newUrls = if (user.urls != null) user.urls!!.copy(webSite = newWebSite) else Urls(webSite = newWebSite)

        val newUser = user.copy(firstName = newFirstName, lastName = newLastName, displayName = newDisplayName,
                locationName = newLocationName, description = newDescription, urls = newUrls, birthDate = newBirthDate,
                email = newEmail)

        AnalyticsTracker.logEvent("Clicked", "Edit Profile - Save")
        // A null updatedUser means the edit failed.
        updateManager.editProfile(newUser) { updatedUser ->
            if (updatedUser != null) {
                user = updatedUser
                UserSession.setCurrentUser(user.copy())
                // A null age is stored as 0.
                UserSession.setUserAge(user.age ?: 0)
                // With a new picture, returnUpdatedUser waits for uploadFinished. The profile has
                // already been saved and the session updated before the upload starts.
                if (imageFile != null) {
                    val uploadService = Intent(this, UploadService::class.java)
                    uploadService.putExtra("extra_file_path", imageFile?.absolutePath)
                    uploadService.putExtra("extra_upload_user", true)
                    startService(uploadService)
                } else {
                    returnUpdatedUser()
                }
            } else {
                showUpdateError()
            }
        }
        return true
    }

    /**
     * PICK_IMAGE_REQUEST also serves as the permission request code. A grant retries pickImage,
     * while a denial or an empty result does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PICK_IMAGE_REQUEST) return
        val permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (permissionGranted) {
            pickImage()
        }
        return
    }

    /**
     * Requests the permission when it is missing and returns false, so pickImage stops; the answer
     * comes back through onRequestPermissionsResult.
     */
    private fun hasStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PICK_IMAGE_REQUEST)
            false
        }
    }

    private fun pickImage() {
        if (hasStoragePermission()) {
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryIntent.type = "image/*"
            startActivityForResult(galleryIntent, PICK_IMAGE_REQUEST)
        }
    }

    /**
     * Acts only on an OK result that carries a URI. If no file path can be resolved, imageFile
     * keeps its earlier value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val imageUri = data.data
            if (imageUri != null) {
                val imagePath = getFilePathFromUri(applicationContext, imageUri)
                if (imagePath != null) {
                    imageFile = File(imagePath)
                    withActivity(this@EditProfileActivity)
                        .load(imageFile)
                        .signature(ObjectKey(System.currentTimeMillis().toString()))
                        .circleCrop()
                        .into(findViewById<ImageView>(R.id.imageProfile))
                    AnalyticsTracker.logEvent("Clicked", "Edit_Profile_Picture")
                }
            }
        }
    }

    /**
     * Resolves the URI through the MediaStore DATA column. Any exception closes the cursor and
     * gives null, and a null cursor also gives null.
     */
    private fun getFilePathFromUri(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        val path = try {
            val proj =  arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(uri, proj, null, null, null)
            val column_index = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor?.moveToFirst()
            cursor?.getString(column_index ?: 0)
        } catch (e: Throwable) {
            cursor?.close()
            return null
        }
        cursor?.close()
        return path
    }

    /**
     * The caller reads the updated user from the "user" extra of an OK result.
     */
    private fun returnUpdatedUser() {
        val data = Intent()
        data.putExtra("user", user)
        setResult(Activity.RESULT_OK, data)
        supportFinishAfterTransition()
    }

    /**
     * Registered only while visible, so upload callbacks that arrive while the activity is stopped
     * are not received.
     */
    override fun onStart() {
        super.onStart()
        sessionListener.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        sessionListener.removeListener(this)

    }

    /**
     * The GlobalScope job is not tied to the lifecycle, so it is cancelled here to keep it from
     * returning a result from a destroyed activity.
     */
    override fun onDestroy() {
        uploadFinishedJob?.cancel()
        uploadFinishedJob = null
        super.onDestroy()
    }

    override fun getScreenName(): String {
        return "Edit Profile"
    }

    override fun onDocumentUploaded(document: Document) {

    }

    /**
     * Cancels any earlier job, then waits 3000 ms. Glide's disk cache is cleared on the IO
     * dispatcher because Glide requires that off the main thread, and its memory cache is cleared
     * on Main because Glide requires that on the main thread. After that profileViewModel reloads
     * and the user is returned.
     */
    override fun uploadFinished() {
        uploadFinishedJob?.cancel()
        uploadFinishedJob = GlobalScope.launch {
            delay(3000)
            withContext(Dispatchers.IO) {
                Glide.get(applicationContext).clearDiskCache()
            }
            withContext(Dispatchers.Main) {
                Glide.get(applicationContext).clearMemory()
                profileViewModel.reload()
                returnUpdatedUser()
            }
        }
    }

    /**
     * Reuses the save error display, even though the profile text changes were already saved.
     */
    override fun onUploadError(error: String?) {
        showUpdateError()
    }

    override fun onUploadProgress(progressValue: Long) {

    }
}
