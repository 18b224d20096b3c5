/*
 * Drives the form for posting a captured photo: it starts a background upload of the image file,
 * shows a preview, fills in location and year from the photo's EXIF data, and collects title,
 * description, year, category, tags, adult flag, lists and a map-picked location into one
 * PostModel. The Post button appears only after the DocumentRepository listener hands over an
 * uploaded document through onDocumentUploaded, and tapping it passes the model to
 * CameraPostViewModel.saveDocument. A visibility score from 0 to 5, drawn as five icons, rises and
 * falls as the title, description, tags, category and location are filled or cleared. The
 * PostModel is the state that every input handler writes to; it is saved across recreation and
 * rebuilt into views in onRestoreInstanceState.
 */
package com.talberex.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.exifinterface.media.ExifInterface

import app.upload.BaseActivity
import app.camera.CameraPostViewModel
import app.camera.DocumentRepository
import app.api.ConfigurationRepository
import app.api.PostModel
import app.support.AnalyticsTracker
import app.support.FormatUtils
import app.support.dpToPx
import app.support.color
import app.di2.AppPreferences
import app.document.lists.UserListView
import app.di.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talberex.R
import com.talberex.common.models.Category
import com.talberex.common.models.Document
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.WebViewActivity
import com.talberex.home.activities.MainActivity

import java.io.File
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.max
import android.content.ComponentCallbacks
import android.content.DialogInterface
import android.graphics.Typeface
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import kotlinx.android.synthetic.main.activity_camera_post.*
import kotlinx.android.synthetic.main.item_category.view.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.support.showKeyboard

/**
 * Receives DocumentRepository callbacks only while registered, between onStart and onStop.
 * UserListView reports list choices back through onSelected and onAddRequested.
 */
class CameraPostActivity : BaseActivity(), DocumentRepository.Listener, UserListView.Listener {

    /**
     * Content of bottomSheetDialog. It also carries the photo Uri, which addPlaylistView reads,
     * and the uploaded document, which onDocumentUploaded sets.
     */
    private lateinit var bottomView: UserListView
    /**
     * Controls the in-layout category sheet (R.id.bottomSheet), which is separate from
     * bottomSheetDialog. It is hidden on resume, on back, on a tap on the background filter and
     * after a category is chosen, and CategoryListRenderer collapses it open.
     */
    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>
    /**
     * Contest document from the intent. When it is non-null, the list section is hidden, an
     * uploaded document is added to the contest, and a successful post finishes with RESULT_OK
     * instead of opening MainActivity.
     */
    private var document: Document? = null
    private lateinit var bottomSheetDialog: BottomSheetDialog

    /* States */
    private var visibilityLevel = 0
    /**
     * Makes the location add to the visibility score at most once, however many times setLocation
     * runs (EXIF read, map result, restore).
     */
    private var isLocationCounted = false

    /**
     * All three dependencies are created on first access by the Function0 classes at the end of
     * this class. LazyThreadSafetyMode.NONE puts no synchronization around that first access.
     */
    private val postViewModel: CameraPostViewModel by lazy(LazyThreadSafetyMode.NONE, LazyViewModelProvider(this, null, null))
    private val documentRepository: DocumentRepository by lazy(LazyThreadSafetyMode.NONE, LazyKoinInjectDialogDependency(this, null, null))
    private val configRepository: ConfigurationRepository by lazy(LazyThreadSafetyMode.NONE, LazyKoinInjectCategoryService(this, null, null))

    /**
     * Single model that every input writes into. Because it is a val, state restore copies fields
     * into it instead of replacing it.
     */
    private val post = PostModel()

    override fun getScreenName(): String = "Post form"

    companion object {
        private const val EXTRA_BITMAP = "extra_bitmap_uri"
        private const val EXTRA_CONTEST = "extra_contest"

        /**
         * Matched against the map picker result in onActivityResult.
         */
        private const val REQUEST_CODE_MAP = 443

        /**
         * Bundle key under which the whole PostModel is saved.
         */
        private const val STATE_POST = "post"

        /**
         * The Uri string is required, because onCreate finishes at once without it. The optional
         * document goes in as a parcelable extra and is read back with getParcelable.
         */
        fun createIntent(context: Context, bitmapUriString: String, document: Document? = null): Intent {
            val intent = Intent(context, CameraPostActivity::class.java)
            intent.putExtra(EXTRA_BITMAP, bitmapUriString)
            intent.putExtra(EXTRA_CONTEST, document)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_post)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.camera_toolbar_title)

        // On every state change the callback toggles the dimming view and sets its click listener
        // again, so a tap outside an open category sheet hides it.
        behavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottomSheet))
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                findViewById<View>(R.id.backgroundFilter).visibility =
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) View.INVISIBLE else View.VISIBLE
                findViewById<View>(R.id.backgroundFilter).setOnClickListener { behavior.state = BottomSheetBehavior.STATE_HIDDEN }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Returns before any photo-dependent setup. The bottom sheet callback above is already
        // attached by this point.
        if (intent.extras?.getString(EXTRA_BITMAP) == null) {
            finish()
            return
        }

        val bitmapUri = Uri.parse(intent.extras!!.getString(EXTRA_BITMAP))
        document = intent.extras?.getParcelable(EXTRA_CONTEST)

        // The list picker lives in its own BottomSheetDialog whose listener is this activity;
        // onDestroy clears that listener.
        bottomSheetDialog = BottomSheetDialog(this)
        bottomView = UserListView(this)
        bottomView.listener = this
        bottomView.uri = bitmapUri
        bottomSheetDialog.setContentView(bottomView)

        // Preview of the captured photo, capped at 720x720 and kept out of the memory cache while
        // still cached on disk.
        GlideApp.with(applicationContext)
            .load(bitmapUri)
            .override(720, 720)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(RoundedCorners(dpToPx(4)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.camera_post_bitmap))

        // Initial map preview is the same fixed drawable resource that loadMapPreview later uses
        // as its placeholder.
        GlideApp.with(applicationContext)
            .load(2131231131)
            .skipMemoryCache(true)
            .override(1000, 242)
            .transform(FitCenter(), RoundedCorners(dpToPx(4)))
            .into(findViewById<ImageView>(R.id.camera_post_map_preview))

        /* Initialize location and date EXIF data */
        val picture = File(bitmapUri.path)
        // Runs only on a fresh start. After recreation the upload is not started again and EXIF is
        // not re-read, because the restored PostModel already holds the location. The service
        // receives the absolute file path and a boolean flag.
        if (picture.exists() && savedInstanceState == null) {
            val intent = Intent(this, UploadService::class.java)
            intent.putExtra("extra_file_path", picture.absolutePath)
            intent.putExtra("extra_upload_document", true)
            startService(intent)
            readExifMetadata(picture)
        }

        // With a contest document, the list row and its label are hidden, so no lists can be
        // picked for this post.
        if (document != null) {
            /* Locked Playlist */
            findViewById<HorizontalScrollView>(R.id.horizontalScrollPlaylist).visibility = View.GONE
            findViewById<TextView>(R.id.textAddPlaylist).visibility = View.GONE
        }

        setupActionButtons()

        findViewById<TextView>(R.id.textCategory).setOnClickListener { chooseCategory() }

        setupTextWatchers()

        findViewById<View>(R.id.layoutCopyright).visibility = View.VISIBLE

        // The description ends with the link text, and that same text goes to span.color together
        // with the cherry color.
        val link = getString(R.string.camera_post_copyright_link)
        val description = "${getString(R.string.camera_post_copyright_description)} $link"
        val span = SpannableString(description)
        span.color(
            ResourcesCompat.getColor(resources, R.color.cherry, theme),
            link
        )
        findViewById<TextView>(R.id.textCopyrightDescription).text = span

        configRepository.getConfiguration().goodPracticesURL?.let { goodPracticesUrl ->
            findViewById<View>(R.id.layoutCopyright).setOnClickListener {
                startActivity(
                    WebViewActivity.createIntent(
                        applicationContext,
                        goodPracticesUrl,
                        getString(R.string.camera_post_copyright_title)
                    )
                )
            }
        }

        // On every layout pass, decides whether the soft keyboard is open by comparing the visible
        // window frame with the root view height.
        findViewById<CoordinatorLayout>(R.id.contentView).viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            findViewById<CoordinatorLayout>(R.id.contentView).getWindowVisibleDisplayFrame(r)
            val screenHeight = findViewById<CoordinatorLayout>(R.id.contentView).rootView.height
            val keypadHeight = screenHeight - r.bottom

            // More than 15% of the root height hidden counts as keyboard. Example: a root of 2000
            // px with the visible bottom at 1200 px gives 800 px, which is above 300 px, so the
            // keyboard counts as open.
            val isKeyboardVisible = keypadHeight > screenHeight * 0.15

            // Post button shows only with the keyboard closed, an uploaded document in the view
            // model and no save in progress. It therefore comes back on the next layout pass after
            // the keyboard closes.
            findViewById<Button>(R.id.buttonPost).visibility =
                if (!isKeyboardVisible && postViewModel.document != null && !findViewById<ProgressBar>(R.id.progressPost).isShown) View.VISIBLE else View.GONE
        }

        // Scrolling past 100 px hides the required-fields banner that a rejected Post shows.
        findViewById<NestedScrollView>(R.id.scrollview).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 100 && findViewById<View>(R.id.errorInfoView).isShown) {
                findViewById<View>(R.id.errorInfoView).visibility = View.GONE
            }
        })

        // Adult flag is written straight into the model and does not count toward the visibility
        // score.
        findViewById<SwitchCompat>(R.id.adult).setOnCheckedChangeListener { _, isChecked -> post.isAdult = isChecked }
    }

    /**
     * Detaches this activity from the list picker view before destruction.
     */
    override fun onDestroy() {
        bottomView.listener = null
        super.onDestroy()
    }

    /**
     * The view model receives a CategoryListRenderer. When called with the categories, it fills
     * R.id.categories and opens the sheet.
     */
    private fun chooseCategory() {
        postViewModel.loadCategories(CategoryListRenderer(this))

        AnalyticsTracker.logEvent("Clicked", "Post form - Choose Category")
    }

    /**
     * Adds one row per chosen list at the top of lists_view, tagged with the list id so its remove
     * button can find it again.
     */
    private fun addPlaylistView(document: Document) {
        val inflater = LayoutInflater.from(applicationContext)
        val viewHolder = inflater.inflate(R.layout.item_playlist_post, findViewById<LinearLayout>(R.id.lists_view), false)

        // For a list whose childs is empty, the row shows the photo being posted. Otherwise it
        // loads the list's small image URL.
        GlideApp.with(applicationContext)
            .load(if (document.childs.isEmpty()) bottomView.uri else ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.SMALL))
            .override(720, 720)
            .transform(CenterCrop(), RoundedCorners(applicationContext.dpToPx(4)))
            .into(viewHolder.findViewById<ImageView>(R.id.image))

        viewHolder.findViewById<TextView>(R.id.titleList).text = document.title
        viewHolder.tag = document.id
        // Removal drops the view found by the id tag and the first model entry with the same id.
        viewHolder.findViewById<ImageView>(R.id.remove).setOnClickListener {
            findViewById<LinearLayout>(R.id.lists_view).removeView(findViewById<LinearLayout>(R.id.lists_view).findViewWithTag(document.id))
            post.lists.removeAt(post.lists.indexOfFirst { l -> l.id == document.id })

            AnalyticsTracker.logEvent("Clicked", "Post form - Remove list")
        }

        findViewById<LinearLayout>(R.id.lists_view).addView(viewHolder, 0)
    }

    /**
     * Builds only the chip view, while addTag updates the model. onRestoreInstanceState calls this
     * directly because the restored tags are already in the model.
     */
    private fun addTagChip(tag: String) {
        val inflater = LayoutInflater.from(this)
        val viewHolder = inflater.inflate(R.layout.item_tag_chip, findViewById<FlexboxLayout>(R.id.layoutTags), false) as TextView
        viewHolder.text = tag
        viewHolder.tag = tag
        // Inserts before the last child so that child stays at the end. With 3 children the chip
        // goes to index 2; an empty layout gives max(0, -1) = 0.
        findViewById<FlexboxLayout>(R.id.layoutTags).addView(viewHolder, max(0, findViewById<FlexboxLayout>(R.id.layoutTags).childCount - 1))

        viewHolder.setOnClickListener { v -> confirmRemoveTag(v.tag as String) }

        // Clears the tag input after every chip, including chips rebuilt on restore.
        findViewById<EditText>(R.id.addTag).setText("")

        AnalyticsTracker.logEvent("Clicked", "Post form - Add custom tag")
    }

    /**
     * Null or empty text adds nothing. Only the first tag raises the visibility score, because the
     * emptiness check runs before the tag is added to the model.
     */
    private fun addTag(tag: String?) {
        if (tag != null) {
            if (tag.isNotEmpty()) {
                addTagChip(tag)

                if (post.tags.isEmpty()) {
                    adjustVisibilityLevel(true)
                }

                post.tags.add(tag)
            }
        }
    }

    /**
     * Asks for confirmation with the tag in the title; only the positive button removes it.
     */
    private fun confirmRemoveTag(tag: String) {
        AlertDialog.Builder(this)
            .setTitle(String.format(getString(R.string.dialog_tag_title_remove), tag))
            .setPositiveButton(R.string.dialog_tag_button_remove) { dialog, _ ->
                deleteTag(tag)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.alert_title_cancel) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * Removes the first equal entry from post.tags and every chip whose tag equals the text. When
     * no tags remain, the score drops by one, mirroring the rise in addTag.
     */
    private fun deleteTag(tag: String) {
        post.tags.remove(tag)

        for (chip in findViewById<FlexboxLayout>(R.id.layoutTags).children) {
            if (chip.tag == tag) {
                findViewById<FlexboxLayout>(R.id.layoutTags).removeView(chip)
            }
        }

        if (post.tags.isEmpty()) {
            adjustVisibilityLevel(false)
        }

        AnalyticsTracker.logEvent("Clicked", "Post form - Delate tag")
    }

    /**
     * Locks the direct children of editDocumentContent and the tag input while a save runs.
     * enableEditing restores exactly these flags after a failure or a rejected form.
     */
    private fun disableEditing() {
        for (v in findViewById<ConstraintLayout>(R.id.editDocumentContent).children) {
            v.isEnabled = false
            v.isClickable = false
            v.isFocusableInTouchMode = false
        }

        val tagView = findViewById<EditText>(R.id.addTag)
        tagView.isEnabled = false
        tagView.isClickable = false
    }

    private fun enableEditing() {
        for (v in findViewById<ConstraintLayout>(R.id.editDocumentContent).children) {
            v.isEnabled = true
            v.isClickable = true
            v.isFocusableInTouchMode = true
        }

        val tagView = findViewById<EditText>(R.id.addTag)
        tagView.isEnabled = true
        tagView.isClickable = true
    }

    /**
     * Post requires a non-blank trimmed title and a chosen category. It copies the text fields
     * into the model, locks the form and saves. On failure the form unlocks and the button
     * returns; on success the configuration is refreshed and the saved document is published to
     * DocumentRepository before the screen is left.
     */
    private fun setupActionButtons() {
        findViewById<Button>(R.id.buttonPost).setOnClickListener {
            val title = findViewById<EditText>(R.id.textTitle).text.toString().trim()

            if (title.isNotEmpty() && post.category != null) {
                findViewById<ProgressBar>(R.id.progressPost).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonPost).visibility = View.GONE
                // Only the title is trimmed; description, year and location name are taken as
                // typed.
                post.title = title
                post.description = findViewById<EditText>(R.id.description).text.toString()
                post.year = findViewById<EditText>(R.id.year).text.toString()
                post.locationName = findViewById<EditText>(R.id.locationTitle).text.toString()

                disableEditing()

                AnalyticsTracker.logEvent("Clicked", "Post form - Post")

                // The callback gets the save response. return@saveDocument leaves it after the
                // form is restored, so the navigation below runs only on success.
                postViewModel.saveDocument(post) { response ->
                    if (response.isSuccessful) {
                        configRepository.refreshFromNetwork()

                        documentRepository.putAndNotify(response.get())
                    } else {
                        findViewById<ProgressBar>(R.id.progressPost).visibility = View.GONE
                        findViewById<Button>(R.id.buttonPost).visibility = View.VISIBLE
                        enableEditing()
                        return@saveDocument
                    }

                    // Contest posts return to the caller with RESULT_OK. Other posts send an
                    // Adjust event, set the rating-dialog preference and restart MainActivity in a
                    // fresh task.
                    if (document != null) {
                        setResult(Activity.RESULT_OK)
                        supportFinishAfterTransition()
                    } else {
                        Adjust.trackEvent(AdjustEvent("gqyswd"))

                        AnalyticsTracker.logEvent("Clicked", "Post_Form_Success")

                        // Flag the rating dialog to be displayed
                        val editPreferences = getSharedPreferences(
                            AppPreferences.preferencesName,
                            Context.MODE_PRIVATE
                        ).edit()
                        // apply writes the flag to disk in the background, but later reads of the
                        // same SharedPreferences already see it.
                        editPreferences.putBoolean(
                            "should_display_rating_dialog",
                            true
                        )
                        editPreferences.apply()

                        // NEW_TASK combined with CLEAR_TASK removes this activity and the rest of
                        // the task before MainActivity starts.
                        val intent = Intent(this@CameraPostActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtra("extra_open_document_waiting", true)
                        startActivity(intent)
                    }
                }
            } else {
                // On a rejected form, editing is re-enabled and the required-fields banner appears
                // with its message.
                enableEditing()
                findViewById<View>(R.id.errorInfoView).visibility = View.VISIBLE
                findViewById<View>(R.id.errorInfoView).findViewById<TextView>(R.id.errorTextInfo).text = getString(R.string.camera_required_fields)
            }
        }

        // Opens the map picker at the current coordinates, which may be null. The chosen place
        // comes back through onActivityResult under REQUEST_CODE_MAP.
        findViewById<ImageView>(R.id.camera_post_map_preview).setOnClickListener {
            startActivityForResult(
                CameraPostMapActivity.createIntent(applicationContext, post.latitude, post.longitude),
                REQUEST_CODE_MAP
            )
        }

        findViewById<ImageView>(R.id.playlist_add).setOnClickListener {
            bottomView.showListLayout()
            bottomSheetDialog.show()
        }

        // Handles only the keyboard Done action. Returning false for other actions or for blank
        // input leaves the default handling in place. Non-blank text is added without trimming.
        findViewById<EditText>(R.id.addTag).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = findViewById<EditText>(R.id.addTag).text.toString()

                // If string is blank
                if (text.isBlank()) {
                    return@setOnEditorActionListener false
                }

                addTag(text)

                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        findViewById<ImageView>(R.id.info_icon).setOnClickListener { showToolboxHelper() }
        findViewById<LinearLayout>(R.id.drop_zone).setOnClickListener { showToolboxHelper() }
        findViewById<TextView>(R.id.more_info).setOnClickListener { showToolboxHelper() }
    }

    /**
     * All three help triggers open the same 300 dp wide popup, anchored below the info icon at its
     * start edge.
     */
    private fun showToolboxHelper() {
        val customDesign = LayoutInflater.from(this).inflate(R.layout.view_camera_post_helper, null)

        //Instantiate popup window
        val popWindow = PopupWindow(
            customDesign,
            dpToPx(300),
            WindowManager.LayoutParams.WRAP_CONTENT, true
        )
        // Elevation lets the popup cast a shadow above the form.
        popWindow.elevation = dpToPx(4).toFloat()
        //Set popup window to start from a specific point
        PopupWindowCompat.showAsDropDown(
            popWindow,
            findViewById<ImageView>(R.id.info_icon),
            dpToPx(0),
            dpToPx(0),
            Gravity.START or Gravity.TOP
        )

        AnalyticsTracker.logEvent("Clicked", "Post form - Discoverability Toolbox")
    }

    /**
     * Title and description each add one visibility point when their text goes from empty to
     * non-empty, and remove one when it becomes empty.
     */
    private fun setupTextWatchers() {
        findViewById<EditText>(R.id.textTitle).addTextChangedListener(object : TextWatcher {
            // beforeTextChanged sees the old text and afterTextChanged the new text. Typing the
            // first character: the old text is empty, so +1. Deleting the last one: the new text
            // is empty, so -1. Edits in between change neither.
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (charSequence != null && charSequence.isEmpty()) {
                    adjustVisibilityLevel(true)
                }
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isEmpty()) {
                    adjustVisibilityLevel(false)
                }
            }
        })

        findViewById<EditText>(R.id.description).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (charSequence != null && charSequence.isEmpty()) {
                    adjustVisibilityLevel(true)
                }
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isEmpty()) {
                    adjustVisibilityLevel(false)
                }
            }
        })
    }

    /**
     * Confirming removes the uploaded document from the repository and deletes it through the view
     * model before closing. The id passed is null if no upload has been reported yet.
     */
    private fun showCancelDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.camera_cancel_alert_title))
            .setMessage(getString(R.string.camera_cancel_alert_description))
            .setPositiveButton(R.string.camera_cancel_alert_confirm) { dialog, _ ->
                val changeDocument = postViewModel.document
                documentRepository.removeAndNotify(changeDocument?.id)
                postViewModel.deleteDocument()
                supportFinishAfterTransition()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.alert_title_cancel) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()

        AnalyticsTracker.logEvent("Clicked", "Post form - Cancel Post")
    }

    /**
     * Saves the whole model. The score and views are not saved; onRestoreInstanceState rebuilds
     * them from the model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_POST, post)
    }

    /**
     * Copies the restored fields into the existing model. It then rebuilds the location text, tag
     * chips, category label and list rows, and finally recomputes the score from the restored
     * content.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val restoredPost = savedInstanceState.getParcelable<PostModel>(STATE_POST)
        if (restoredPost != null) {
            post.category = restoredPost.category
            post.description = restoredPost.description
            post.title = restoredPost.title
            post.tags = restoredPost.tags
            post.latitude = restoredPost.latitude
            post.longitude = restoredPost.longitude
            post.placeId = restoredPost.placeId
            post.lists = restoredPost.lists
            post.locationName = restoredPost.locationName

            // Also adds the location's one-time visibility point and reloads the map when
            // coordinates exist.
            setLocation(post.locationName)

            for (tag in post.tags) {
                addTagChip(tag)
            }

            post.category?.let { showCategory(it) }

            for (list in post.lists) {
                addPlaylistView(list)
            }

            refreshVisibilityState()
        }
    }

    /**
     * When user come back to the activity we refresh the visibility level
     */
    private fun refreshVisibilityState() {
        // Each filled part adds one point: title text, any tag, a category, and a full pair of
        // coordinates. The description is not counted here.
        if (findViewById<EditText>(R.id.textTitle).text.isNotEmpty()) {
            adjustVisibilityLevel(true)
        }

        if (post.tags.isNotEmpty()) {
            adjustVisibilityLevel(true)
        }

        if (post.category != null) {
            adjustVisibilityLevel(true)
        }

        if (post.latitude != null && post.longitude != null) {
            adjustVisibilityLevel(true)
        }
    }

    /**
     * The category row listeners call this. The first chosen category adds a visibility point;
     * later changes replace it without adding another.
     */
    internal fun showCategory(category: Category) {
        if (post.category == null) {
            adjustVisibilityLevel(true)
        }

        post.category = category
        // Subcategories show as "parent : title", e.g. parentName Nature and title Birds gives
        // "Nature : Birds".
        findViewById<TextView>(R.id.textCategory).text =
            if (category.parentName != null) "${category.parentName} : ${category.title}" else category.title
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Reads GPS coordinates and the original capture time from the photo file.
     */
    private fun readExifMetadata(picture: File) {
        val exif = ExifInterface(Uri.fromFile(picture).path ?: "")

        // latLong is [latitude, longitude], or null when the file has no GPS tags. With
        // coordinates, setLocation(null) shows them and leaves the location name unchanged.
        val latLong = exif.latLong
        if (latLong != null) {
            post.latitude = latLong[0]
            post.longitude = latLong[1]

            setLocation(null)
        }

        // EXIF stores date and time as "yyyy:MM:dd HH:mm:ss". Parsing and the calendar both use
        // UTC, so no zone shift changes the year that is read out.
        val date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
        val format = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")

        // A missing or unparseable date throws inside the try, and the catch leaves post.year and
        // the year field unchanged.
        try {
            // If Exif date is set
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = format.parse(date).time
            post.year = calendar[Calendar.YEAR].toString()

            findViewById<EditText>(R.id.year).setText(post.year)
        } catch (e: Exception) {
            // Do nothing
        }
    }

    override fun onDocumentsUpdated() {
        // Do nothing
    }

    /**
     * Repository callback with an uploaded document. It stores the document in the view model,
     * which lets the keyboard listener keep the Post button visible, hands it to the list picker,
     * and adds it to the contest when one was given.
     */
    override fun onDocumentUploaded(document: Document) {
        postViewModel.document = document
        findViewById<Button>(R.id.buttonPost).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressPost).visibility = View.GONE
        bottomView.document = document
        this.document?.let { postViewModel.addDocumentToContest(document, it) }
    }

    /**
     * Back first closes an open category sheet. Only when the sheet is hidden does it ask to
     * cancel the post.
     */
    override fun onBackPressed() {
        if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            showCancelDialog()
        }
    }

    fun onSearchQueryChanged(query: String?) {
        // Nothing to do
    }

    /**
     * A picked list gets a row and a model entry, then the picker is hidden.
     */
    override fun onSelected(list: Document, isNew: Boolean) {
        addPlaylistView(list)
        post.lists.add(list)
        bottomSheetDialog.hide()
    }

    fun onUserSelected(user: Long) {
        // Do nothing
    }

    override fun onAddRequested() {
        bottomSheetDialog.hide()
    }

    /**
     * Keeps visibilityLevel within 0..5. The loop then marks icon i green when the level is
     * greater than i; for example, level 3 turns on the 20, 40 and 60 icons and leaves 80 and 100
     * off.
     */
    private fun adjustVisibilityLevel(up: Boolean) {
        if (up && visibilityLevel < 5) {
            visibilityLevel++
        } else if (!up) {
            if (visibilityLevel > 0) {
                visibilityLevel--
            }
        }

        for (index in 0 until 5) {
            val id: Int = when (index) {
                0 -> R.id.postVisibility20
                1 -> R.id.postVisibility40
                2 -> R.id.postVisibility60
                3 -> R.id.postVisibility80
                else -> R.id.postVisibility100
            }
            setVisibilityIcon(findViewById(id), visibilityLevel > index)
        }
    }

    private fun setVisibilityIcon(view: ImageView, isGreen: Boolean) {
        view.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                if (isGreen) R.drawable.ic_visibilite_on else R.drawable.ic_visibilite_off,
                theme
            )
        )
    }

    /**
     * Coordinates are shown rounded to 6 decimals with RoundingMode.UP, which rounds away from
     * zero: 48.8566141 becomes 48.856615 and -2.3522219 becomes -2.352222. A null name keeps the
     * current location text.
     */
    private fun setLocation(locationName: String?) {
        var mLatitude = post.latitude?.toBigDecimal()?.setScale(6, RoundingMode.UP)
        var mLongitude = post.longitude?.toBigDecimal()?.setScale(6, RoundingMode.UP)

        if (locationName != null) {
            findViewById<EditText>(R.id.locationTitle).setText(locationName)
        }

        if (!isLocationCounted) {
            isLocationCounted = true
            adjustVisibilityLevel(true)
        }

        // With both coordinates present, the location fields and the rounded text appear and the
        // map loads at the rounded position.
        if (mLatitude != null && mLongitude != null) {
            findViewById<EditText>(R.id.locationTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textLatitudeLongitude).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.textLatitudeLongitude).text =
                String.format(getString(R.string.camera_post_latitude_longitude), mLatitude, mLongitude)
            loadMapPreview(mLatitude.toDouble(), mLongitude.toDouble())
        }
    }

    /**
     * Hides the pin views, then loads a 640x196 static map whose URL comes from FormatUtils, with
     * the default drawable as the placeholder while it loads.
     */
    private fun loadMapPreview(latitude: Double?, longitude: Double?) {
        // Reset visibility of the pin
        findViewById<ImageView>(R.id.imagePin).visibility = View.GONE
        findViewById<TextView>(R.id.textPin).visibility = View.GONE

        // Load Map preview
        val previewUrl = FormatUtils.buildStaticMapUrl(latitude, longitude, 640, 196, 13.0, 0, 0, true)

        GlideApp.with(applicationContext)
            .load(previewUrl)
            .skipMemoryCache(true)
            .override(640, 196)
            .placeholder(2131231131)
            .transform(FitCenter(), RoundedCorners(dpToPx(4)))
            .into(findViewById<ImageView>(R.id.camera_post_map_preview))
    }

    /**
     * Toolbar up arrow goes through the same cancel confirmation as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            showCancelDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only a successful map result that carries data is applied.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_MAP && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras
            // Bundle.getDouble returns 0.0 for a missing key, so the coordinates are null only
            // when the result has no extras.
            post.latitude = extras?.getDouble("latitude")
            post.longitude = extras?.getDouble("longitude")
            post.placeId = extras?.getString("placeId")
            setLocation(extras?.getString("placeTitle"))
        }
    }

    /**
     * Listener is registered only while the activity is started; onStop removes it again.
     */
    override fun onStart() {
        super.onStart()
        documentRepository.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        documentRepository.removeListener(this)
    }

    /**
     * Every resume starts with the category sheet hidden.
     */
    override fun onResume() {
        super.onResume()
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /*
      Injection functions, to help to inject components from Koin.
     */
    class LazyViewModelProvider(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?,
    ) : Lambda<CameraPostViewModel>(0), Function0<CameraPostViewModel> {
        /**
         * Resolves CameraPostViewModel from Koin in the owner's ViewModelStore, so the same
         * instance survives configuration changes.
         */
        override fun invoke(): CameraPostViewModel = owner.getViewModel(CameraPostViewModel::class, qualifier, parameters)
    }

    class LazyKoinInjectCategoryService(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?,
    ) : Lambda<ConfigurationRepository>(0), Function0<ConfigurationRepository> {
        /**
         * Plain Koin lookup of ConfigurationRepository, run on first use of configRepository.
         */
        override fun invoke(): ConfigurationRepository = callbacks.getKoin().get(qualifier, parameters)
    }

    class LazyKoinInjectDialogDependency(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?,
    ) : Lambda<DocumentRepository>(0), Function0<DocumentRepository> {
        /**
         * Plain Koin lookup of DocumentRepository, run on first use of documentRepository.
         */
        override fun invoke(): DocumentRepository = callbacks.getKoin().get(qualifier, parameters)
    }

    /**
     * Called with the loaded categories; it rebuilds the rows in the category sheet and opens it.
     */
    private class CategoryListRenderer(private val activity: CameraPostActivity) :
        Lambda<Unit>(1), Function1<List<Category>, Unit> {
        override fun invoke(categories: List<Category>) {
            // Clears rows from any earlier load, so opening the chooser again does not duplicate
            // them.
            activity.categories.removeAllViews()
            categories.forEach { category ->
                val view = LayoutInflater.from(activity.applicationContext)
                    .inflate(R.layout.item_category, activity.categories, false)
                view.textCategory.text = category.title
                // Top-level rows are bold and use half the start padding, which sets them apart
                // from subcategory rows.
                if (category.parentName == null) {
                    view.textCategory.typeface = Typeface.DEFAULT_BOLD
                    view.textCategory.setPaddingRelative(view.textCategory.paddingStart / 2, view.textCategory.paddingTop, view.textCategory.paddingEnd, view.textCategory.paddingBottom)

                    // Only top-level categories without children are selectable
                    if (categories.none { it.parent == category.id }) {
                        // Example: if a subcategory names parent id 1, the row of category 1 gets
                        // no click listener and only the subcategory can be chosen.
                        view.setOnClickListener(ParentCategoryClickListener(category, this, categories)
                        )
                    }
                } else {
                    // Every subcategory row can be chosen.
                    view.setOnClickListener(SubcategoryClickListener(category, this, categories))
                }
                activity.categories.addView(view)
            }
            // Opens the sheet collapsed, shows the keyboard and moves focus to the list.
            activity.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            activity.showKeyboard(activity.window)
            activity.categories.requestFocus()
        }

        /**
         * Both listener classes pass their own category to showCategory; onClick does not read the
         * renderer's categories list.
         */
        private class ParentCategoryClickListener(
            private val category: Category,
            private val renderer: CategoryListRenderer,
            private val categories: List<Category>,
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                renderer.activity.showCategory(category)
            }
        }
        private class SubcategoryClickListener(
            private val category: Category,
            private val renderer: CategoryListRenderer,
            private val categories: List<Category>,
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                renderer.activity.showCategory(category)
            }
        }
    }

    /**
     * Dismisses the dialog whichever button is pressed.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Same behaviour as CancelDialogListener: any button dismisses the dialog.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
