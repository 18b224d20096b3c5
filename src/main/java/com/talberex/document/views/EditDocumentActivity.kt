/*
 * Runs a screen for editing a document's title, description, year, category, tags, location and
 * explicit flag, then saving or deleting it through ListViewModel. The document arrives either as
 * a parcelled extra or by id, in which case it is loaded first and delivered to onSuccess. Either
 * way `document` must be assigned before bindDocument runs, because that method and every listener
 * it installs read the lateinit field. Choices made through switches, the category sheet, the tag
 * chips and the location picker go into `postModel` as they happen. The text fields are copied
 * into `postModel` only when Send is tapped.
 */
package com.talberex.document.views

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import app.upload.BaseActivity
import app.upload.ConversationView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talberex.R
import com.talberex.camera.CameraPostMapActivity
import com.talberex.common.models.Category
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.NetworkError
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.network.ImageUrls
import app.di.GlideApp
import java.math.BigDecimal
import java.math.RoundingMode
import com.bumptech.glide.load.DecodeFormat
import app.api.PostModel
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.di.ImageOptions
import app.support.FormatUtils
import app.support.ViewUtils
import document.viewmodels.ListViewModel

/**
 * Shows a single document's edit form and reports the outcome to the caller through the activity
 * result. It implements ConversationView so a document loaded by id comes back through onSuccess
 * or onError.
 */
class EditDocumentActivity : BaseActivity(), ConversationView<Document> {
    /**
     * Bottom sheet whose hidden or shown state drives the dimming filter. It is hidden on resume,
     * after a category is applied and by the back key.
     */
    lateinit var behavior: BottomSheetBehavior<NestedScrollView>
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access must stay on one thread.
     */
    private val viewModel: ListViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        EditDocumentViewModelProvider(this, null, null)
    )
    /**
     * Collects the edits that will be sent to saveDocument. The explicit flag, category, tags and
     * location are set as the user acts; title, description, year and location name are filled
     * only at send time.
     */
    private val postModel = PostModel()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. That is why
     * both onCreate paths assign it before calling bindDocument.
     */
    private lateinit var document: Document
    override fun getScreenName(): String {
        return "Edit document"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_document)
        behavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottomSheet))
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {
                // no-op
            }

            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
                // The filter is visible in every sheet state except STATE_HIDDEN, and tapping it
                // hides the sheet.
                findViewById<View>(R.id.backgroundFilter).setVisibility(if (newState == BottomSheetBehavior.STATE_HIDDEN) View.INVISIBLE else View.VISIBLE)
                findViewById<View>(R.id.backgroundFilter)
                    .setOnClickListener { behavior.setState(BottomSheetBehavior.STATE_HIDDEN) }
            }
        })

        // A parcelled Document takes priority, and the id extra is consulted only when that is
        // absent.
        val arg = intent?.extras?.getParcelable<Document>(EXTRA_DOCUMENT)

        if (arg != null) {
            document = arg
            bindDocument()
        } else {
            val id = intent?.extras?.getString(EXTRA_DOCUMENT_ID)
            // With neither extra there is nothing to edit, so the activity finishes and returns
            // before any view is bound.
            if (id == null) {
                finish()
                return
            }
            // The progress view stays up until bindDocument swaps these visibilities back at its
            // end.
            findViewById<View>(R.id.mainContent).visibility = View.GONE
            findViewById<View>(R.id.progressContent).visibility = View.VISIBLE
            // The observer is registered before the load starts. The result reaches onSuccess,
            // which binds the form, or onError, which closes the screen.
            observeDocument(viewModel.documentResult)
            viewModel.loadList(id)
        }
    }

    /**
     * Fills every field from `document` and installs the listeners. It runs once per load, either
     * straight from onCreate or from onSuccess.
     */
    private fun bindDocument() {
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = document.title

        val intent = intent
        val bundle = intent.extras
        // A URL passed in EXTRA_URL replaces the medium-size URL derived from the document.
        val imageUrl = bundle?.getString(EXTRA_URL)
            ?: ImageUrls.imageUrlForDocument(
                document,
                ImageUrls.ImageSize.MEDIUM
            )
        // The decode is capped at 1280 by 1280 and kept out of the memory cache, with corners
        // rounded by 4 dp converted to pixels.
        GlideApp.with(applicationContext).load(imageUrl).override(1280, 1280)
            .format(DecodeFormat.DEFAULT).skipMemoryCache(true).transform(
                RoundedCorners(
                    ViewUtils.dpToPx(this, 4)
                )
            )
            .transition(ImageOptions.defaultOptions())
            .into(findViewById<ImageView>(R.id.imageDocument))
        // Glide treats an Int as a drawable resource id, so this fills the location image with a
        // fixed drawable. showStaticMap may later replace it with a map.
        GlideApp.with(applicationContext).load(2131231131)
            .transform(
                FitCenter(),
                RoundedCorners(ViewUtils.dpToPx(this, 4))
            )
            .into(findViewById<ImageView>(R.id.imageLocation))


        findViewById<TextView>(R.id.textCategory).setOnClickListener {
            showCategoryPicker()
        }

        findViewById<EditText>(R.id.textTitle).setText(document.title)
        findViewById<EditText>(R.id.description)
            .setText(document.description)
        findViewById<EditText>(R.id.year).setText(document.dateTimeOriginal)

        // List documents hide every location, category and explicit-content control. The send
        // check at the top of setupListeners therefore waives the category requirement for them.
        if (document.documentType == DocumentType.LIST) {
            findViewById<View>(R.id.imagePin).visibility = View.GONE
            findViewById<View>(R.id.textPin).visibility = View.GONE
            findViewById<View>(R.id.imageLocation).visibility = View.GONE
            findViewById<View>(R.id.textAddLocation).visibility = View.GONE
            findViewById<View>(R.id.textCategory).visibility = View.GONE
            findViewById<View>(R.id.textExplicitTitle).visibility = View.GONE
            findViewById<View>(R.id.textExplicitContent).visibility = View.GONE
            findViewById<View>(R.id.switchExplicit).visibility = View.GONE
        } else {
            // A map preview is drawn only when both coordinates exist. Otherwise the pin hint and
            // the fixed image stay visible.
            if (document.gpsLatitude != null && document.gpsLongitude != null) {
                showStaticMap(document.gpsLatitude, document.gpsLongitude)
            }
        }

        // Preselects the document's current category when its id appears in the loaded list. If
        // none matches, postModel.category stays as it was and a non-list document cannot be sent
        // until a category is picked.
        viewModel.loadCategories { categories ->
            categories.firstOrNull { it.id == document.categoryId }?.let {
                applyCategory(it)
            }
        }

        // Existing tags go through addTag, so they become chips and also enter postModel.tags. A
        // null tag list adds nothing.
        document.tags?.forEach {
            addTag(it)
        }

        val error = document.stateDescription

        // A non-empty state description is shown in the error banner after a 500 ms delay.
        // Scrolling past 100 px hides the banner again.
        if (error != null && error.isNotEmpty()) {
            Handler().postDelayed({
                findViewById<View>(R.id.errorInfoView).visibility = View.VISIBLE
                findViewById<View>(R.id.errorInfoView).findViewById<TextView>(R.id.errorTextInfo).text =
                    document.stateDescription
            }, 500)
        }

        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY > 100 && findViewById<View>(R.id.errorInfoView).isShown) {
                    findViewById<View>(R.id.errorInfoView).visibility = View.GONE
                }
            })

        // The listener is installed before isChecked is set. When document.isAdult is true, the
        // change fires the listener and copies true into postModel. When it is false the switch
        // does not change, no callback fires, and postModel.isAdult keeps its own initial value.
        findViewById<SwitchCompat>(R.id.switchExplicit).setOnCheckedChangeListener { _, isChecked ->
            postModel.isAdult = isChecked
        }
        findViewById<SwitchCompat>(R.id.switchExplicit).isChecked = document.isAdult

        // Treats the keyboard as open when the hidden part of the root view exceeds 15% of its
        // height. For example, with a root height of 2000 and a visible bottom of 1100, the
        // difference is 900, above the limit of 300, so Send is hidden. A bottom of 1950 gives 50,
        // so Send is shown.
        findViewById<CoordinatorLayout>(R.id.contentView).viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            findViewById<CoordinatorLayout>(R.id.contentView).getWindowVisibleDisplayFrame(
                rect
            )

            val heightDiff: Int =
                findViewById<CoordinatorLayout>(R.id.contentView).rootView
                    .height - rect.bottom
            if (heightDiff <= findViewById<CoordinatorLayout>(R.id.contentView).rootView
                    .height * 0.15
            ) {
                // keyboard is closed
                findViewById<View>(R.id.buttonSend).visibility = View.VISIBLE
            } else {
                // keyboard is opened
                findViewById<View>(R.id.buttonSend).visibility = View.GONE
            }
        }

        // Playlist controls are always hidden on this screen.
        findViewById<View>(R.id.textAddPlaylist).visibility = View.GONE
        findViewById<View>(R.id.horizontalScrollPlaylist).visibility = View.GONE
        findViewById<View>(R.id.mainContent).visibility = View.VISIBLE
        findViewById<View>(R.id.progressContent).visibility = View.GONE
        // Listeners are attached only after binding, since their handlers read `document`.
        setupListeners()
    }

    private fun setupListeners() {
        // Send requires a non-empty title, plus a chosen category unless the document is a LIST.
        // Otherwise it shows the required-fields message in the error banner.
        findViewById<View>(R.id.buttonSend)
            .setOnClickListener { v: View? ->
                if (findViewById<EditText>(R.id.textTitle).length() > 0 &&
                    (document.documentType == DocumentType.LIST || postModel.category != null)
                ) {
                    // The button is made INVISIBLE while saving so it cannot be tapped again. It
                    // is restored if the save fails.
                    findViewById<View>(R.id.progressSend).visibility = View.VISIBLE
                    findViewById<View>(R.id.buttonSend).visibility = View.INVISIBLE
                    postModel.title = findViewById<EditText>(R.id.textTitle).text.toString()
                    postModel.description =
                        findViewById<EditText>(R.id.description).text.toString()
                    postModel.year = findViewById<EditText>(R.id.year).text.toString()
                    postModel.locationName =
                        findViewById<EditText>(R.id.locationTitle).text.toString()
                    // On success the saved document is handed to setDocumentResult before
                    // finishing. On failure only the button state is reset, so the user can retry
                    // with the same postModel.
                    viewModel.saveDocument(document, postModel) { response ->
                        if (response.isSuccessful) {
                            setDocumentResult(response.get())
                            finish()
                        } else {
                            findViewById<View>(R.id.progressSend).visibility = View.GONE
                            findViewById<View>(R.id.buttonSend).visibility = View.VISIBLE
                        }
                    }
                } else {
                    findViewById<View>(R.id.errorInfoView).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.errorInfoView).findViewById<TextView>(
                        R.id.errorTextInfo
                    ).text = getString(R.string.camera_required_fields)
                }
            }
        // Opens the map picker at the document's stored coordinates. The chosen place comes back
        // in onActivityResult under REQUEST_LOCATION.
        findViewById<View>(R.id.imageLocation).setOnClickListener { v: View? ->
            startActivityForResult(
                CameraPostMapActivity.createIntent(
                    applicationContext,
                    document.gpsLatitude,
                    document.gpsLongitude
                ), REQUEST_LOCATION
            )
        }
        // Only the IME Done action adds a tag, and it consumes the event. Other actions return
        // false so default handling continues.
        findViewById<EditText>(R.id.addTag).setOnEditorActionListener { v1: TextView, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = findViewById<EditText>(R.id.addTag)
                addTag(text.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Stores the category for the send check and shows it as "parent : title" when a parent
     * exists. For example, parent "Art" and title "Prints" display as "Art : Prints". It then
     * hides the sheet.
     */
    fun applyCategory(category: Category) {
        postModel.category = category
        val categoryView = findViewById<TextView>(R.id.textCategory)
        categoryView.text =
            if (category.parentName != null) category.parentName + " : " + category.title else category.title
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun showCategoryPicker() {
        // The loaded categories go to a CategoryListRenderer built on this activity.
        viewModel.loadCategories(CategoryListRenderer(this))
    }

    /**
     * Hides the pin hint and loads a static map of fixed size for the given point. The fixed
     * drawable serves as placeholder until the map arrives.
     */
    private fun showStaticMap(latitude: Double?, longitude: Double?) {

        findViewById<View>(R.id.imagePin).visibility = View.GONE
        findViewById<View>(R.id.textPin).visibility = View.GONE

        val mapUrl = FormatUtils.buildStaticMapUrl(latitude, longitude, 640, 196, 13.0, 0, 0, true)
        GlideApp.with(applicationContext).load(mapUrl).placeholder(2131231131).transform(
            FitCenter(),
            RoundedCorners(ViewUtils.dpToPx(this, 4))
        ).into(findViewById<ImageView>(R.id.imageLocation))
    }

    /**
     * Hands the LiveData to the ConversationView default observer, with this activity as both
     * lifecycle owner and result view.
     */
    fun observeDocument(liveData: LiveData<ResponseWrapper<Document>>) {
        ConversationView.ResultsListenerDefaults.observe(this, liveData)
    }

    /**
     * A loaded document replaces the field and triggers a full bind.
     */
    override fun onSuccess(result: Document) {
        document = result
        bindDocument()
    }

    /**
     * Any load error closes the screen, because there is nothing to edit.
     */
    override fun onError(error: NetworkError) {
        finish()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful location pick that carries data updates postModel.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so these are null only when the
            // extras themselves are null.
            postModel.latitude = data.extras?.getDouble("latitude")
            postModel.longitude = data.extras?.getDouble("longitude")
            postModel.placeId = data.extras?.getString("placeId")
            val title = data.extras?.getString("placeTitle")
            // Rounds the coordinate to six decimals, away from zero, for display only. For
            // example, 52.12345671 becomes 52.123457 and -13.1234561 becomes -13.123457. Going
            // through toString makes BigDecimal start from the printed double rather than its
            // binary expansion.
            val latitude = if (postModel.latitude != null) BigDecimal(postModel.latitude.toString()).setScale(
                6, RoundingMode.UP
            ) else null
            val longitude = if (postModel.longitude != null) BigDecimal(postModel.longitude.toString()).setScale(
                6, RoundingMode.UP
            ) else null
            findViewById<TextView>(R.id.textLatitudeLongitude).text =
                String.format(
                    getString(R.string.camera_post_latitude_longitude), latitude, longitude
                )
            if (title != null) {
                findViewById<EditText>(R.id.locationTitle).setText(title)
            }
            // After a pick, the name field and coordinate text become visible and the map is
            // redrawn at the new point.
            findViewById<View>(R.id.locationTitle).visibility = View.VISIBLE
            findViewById<View>(R.id.textLatitudeLongitude).visibility = View.VISIBLE
            showStaticMap(postModel.latitude, postModel.longitude)
        }
    }

    override fun onResume() {
        super.onResume()
        // The sheet always starts hidden when the screen returns to the foreground.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_document_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.delete) {
            showDeleteConfirmation()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Asks for confirmation with a title that depends on the document type. On confirm it requests
     * the deletion, returns RESULT_OK with a "delete" flag and the document, and finishes.
     */
    private fun showDeleteConfirmation() {
        val builder = AlertDialog.Builder(this)
        val title =
            if (document.documentType == DocumentType.LIST) R.string.list_deletion_title else R.string.document_deletion_title
        builder.setTitle(getString(title)).setMessage(getString(R.string.list_deletion_message))
            .setPositiveButton(R.string.alert_title_delete) { dialog: DialogInterface, which: Int ->
                viewModel.deleteDocument(document.id)
                dialog.dismiss()
                val data = Intent()
                data.putExtra("delete", true)
                data.putExtra("document", document)
                setResult(Activity.RESULT_OK, data)
                supportFinishAfterTransition()
            }.setNegativeButton(R.string.alert_title_cancel) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }.create().show()
    }

    private fun addTag(tag: String?) {
        // Null or empty input is ignored. Whitespace-only text is still added.
        if (tag == null || tag.isEmpty()) return
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(
            R.layout.item_tag_chip,
            findViewById<FlexboxLayout>(R.id.layoutTags),
            false
        ) as TextView
        view.text = tag
        // The chip's view tag holds the string so that removeTag can find it later. New chips go
        // in at index 0, so the newest appears first, and the input field is cleared.
        view.tag = tag
        findViewById<FlexboxLayout>(R.id.layoutTags).addView(view, 0)
        view.setOnClickListener { confirmTagRemoval(it.tag as String) }
        findViewById<EditText>(R.id.addTag).setText("")
        postModel.tags.add(tag)
    }

    /**
     * Shows a dialog titled with the tag and removes the tag only on confirmation.
     */
    private fun confirmTagRemoval(tag: String) {
        val builder = AlertDialog.Builder(this)
        val title =
            String.format(getString(R.string.dialog_tag_title_remove), tag)
        builder.setTitle(title)
            .setPositiveButton(R.string.dialog_tag_button_remove) { dialog: DialogInterface, _: Int ->
                removeTag(tag)
                dialog.dismiss()
            }.setNegativeButton(R.string.alert_title_cancel) { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            }.create().show()
    }

    /**
     * Drops the tag from postModel and removes chips whose view tag equals it.
     */
    private fun removeTag(tag: String) {
        postModel.tags.remove(tag)
        for (v in findViewById<FlexboxLayout>(R.id.layoutTags).children) {
            if (v.tag == tag) {
                findViewById<FlexboxLayout>(R.id.layoutTags).removeView(
                    v
                )
            }
        }
    }

    /**
     * Back first hides an open sheet, and only leaves the screen once the sheet is hidden.
     */
    override fun onBackPressed() {
        if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_DOCUMENT = "extra_document"
        const val EXTRA_DOCUMENT_ID = "extra_document_id"
        const val EXTRA_URL = "extra_url"
        private const val REQUEST_LOCATION = 443
        /**
         * Every extra is put even when null. onCreate then reads a null document and falls back to
         * the id extra.
         */
        fun newIntent(
            context: Context,
            document: Document? = null,
            url: String? = null,
            documentId: String? = null
        ): Intent {
            val intent = Intent(context, EditDocumentActivity::class.java)
            intent.putExtra(EXTRA_DOCUMENT, document)
            intent.putExtra(EXTRA_DOCUMENT_ID, documentId)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }
}
