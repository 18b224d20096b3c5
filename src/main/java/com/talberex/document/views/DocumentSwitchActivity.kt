/*
 * Shows a swipeable pager of documents: the one asked for through createIntent, plus the lists
 * passed as before and after it, and it fetches more as the user reaches the end. onCreate reads
 * the intent extras and starts the load through the view model. An observer of showDocument then
 * inserts or replaces the result in the view model's suggestions list, which is the same list the
 * pager adapter reads. Page changes go through updatePage, which releases neighbouring players,
 * activates the current page, fetches the following document at the last page and rebinds the
 * toolbar buttons. Video documents get a settings bottom sheet whose rows are wired once
 * onPlayerReady is called.
 */
package com.talberex.document.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.api.ConfigurationRepository
import app.di2.AppPreferences
import app.support.AnalyticsTracker
import app.support.PlayerController
import app.upload.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talberex.R
import com.talberex.billing.PremiumDocumentActivity
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.views.ScrollableTrackSelectionView
import com.talberex.common.views.TrackSelectionView
import com.talberex.common.views.WebViewActivity
import document.viewmodels.DocumentViewModel
import app.document.lists.ActivityHost
import app.document.lists.AlphaColorSpan
import app.document.lists.DocumentDetailFragment
import app.document.lists.DocumentPagerAdapter
import kotlinx.android.synthetic.main.activity_switch_document.*
import kotlinx.android.synthetic.main.layout_video_settings_dialog.*
import kotlinx.android.synthetic.main.layout_video_settings_dialog.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode

class DocumentSwitchActivity : BaseActivity(), ActivityHost {
    private val viewModel: DocumentViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        DocumentSwitchViewModelProvider(this, null, null)
    )

    /**
     * Built in onCreate and rebuilt by the showDocument observer when the loaded document is new
     * to the list, so code outside onCreate must not assume it is the first instance.
     */
    private lateinit var adapter: DocumentPagerAdapter

    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var bottomSheetDialogOptions: BottomSheetDialog
    /**
     * Inflated without a parent; bottomSheetDialog.setContentView in onCreate is what attaches it
     * to the sheet container that later code reads as its parent.
     */
    private val bottomSheetDialogView: View by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.layout_video_settings_dialog, null)
    }

    private val settingsViewModel: ConfigurationRepository by lazy(
        LazyThreadSafetyMode.NONE,
        LazyDocumentSwitchServiceProvider(this, null, null)
    )

    override fun getScreenName() = ""

    /**
     * One span instance is reused for every title update, so its alpha is mutated in place before
     * being applied.
     */
    private val titleSpan = AlphaColorSpan(Color.WHITE)
    private lateinit var toolbarBackground: Drawable

    /**
     * Number of suggestions that came from the previous-documents extra; the observer compares
     * against it to know when the freshly loaded document was just appended after them.
     */
    private var previousCount: Int = 0

    companion object {
        private const val EXTRA_DOCUMENT = "extra_document"
        private const val EXTRA_DOCUMENT_ID = "extra_document_id"
        private const val EXTRA_SEARCH_ID = "extra_search_id"

        private const val EXTRA_PREVIOUS = "extra_previous"
        private const val EXTRA_NEXT = "extra_next"

        private const val EXTRA_IMAGE_URL = "extra_image_url"
        private const val EXTRA_IMAGE_RATIO = "extra_image_ratio"
        private const val EXTRA_VOTE = "extra_vote"

        /**
         * Null lists are stored as empty ArrayLists, so the later getParcelableArrayList reads
         * find a list rather than nothing for these keys.
         */
        fun createIntent(
            context: Context,
            document: Document? = null,
            imageUrl: String? = null,
            imageRatio: Double? = null,
            documentId: String? = null,
            previousDocuments: List<Document>? = null,
            nextDocuments: List<Document>? = null,
            searchId: String? = null,
            vote: Boolean = false
        ): Intent {
            return Intent(context, DocumentSwitchActivity::class.java).apply {
                putExtra(EXTRA_DOCUMENT, document)
                putExtra(EXTRA_DOCUMENT_ID, documentId)
                putExtra(EXTRA_IMAGE_URL, imageUrl)
                putExtra(EXTRA_IMAGE_RATIO, imageRatio)
                putParcelableArrayListExtra(EXTRA_PREVIOUS, ArrayList(previousDocuments ?: emptyList()))
                putParcelableArrayListExtra(EXTRA_NEXT, ArrayList(nextDocuments ?: emptyList()))
                putExtra(EXTRA_SEARCH_ID, searchId)
                putExtra(EXTRA_VOTE, vote)
            }
        }
    }

    override fun setToolbarTitle(title: String) {
        setTitle(title)
    }

    /**
     * Fades the toolbar background and the title text together, using the same alpha for both.
     */
    override fun setToolbarAlpha(alpha: Float) {
        updateToolbarAlpha(alpha)
        updateTitle(title.toString(), alpha)
    }

    /**
     * Closes the track options sheet once a selection in the track selection view is applied.
     */
    private val optionsDismissListener = object : TrackSelectionView.TrackSelectionCallback {
        override fun onSelectionApplied() {
            bottomSheetDialogOptions.hide()
        }
    }

    private var currentUserId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In landscape only a video document gets the immersive setup; handleLandscapeMode sets
        // the content view itself, so every branch ends with the same layout inflated.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val currentDocument = viewModel.currentDocument
            if (currentDocument?.documentType == DocumentType.VIDEO) {
                handleLandscapeMode()
            } else {
                setContentView(R.layout.activity_switch_document)
            }
        } else {
            setContentView(R.layout.activity_switch_document)
        }

        val document = intent.extras?.getParcelable<Document>(EXTRA_DOCUMENT)
        val docId = intent.extras?.getString(EXTRA_DOCUMENT_ID)
        // The search id extra is stored on the view model under the name locale.
        viewModel.locale = intent.extras?.getString(EXTRA_SEARCH_ID)

        val imageUrl = intent.extras?.getString(EXTRA_IMAGE_URL)
        // Bundle.getDouble yields 0.0 when the key is absent, so a missing ratio reaches the
        // adapter as 0.0 unless the extras bundle itself is null.
        val imageRatio = intent.extras?.getDouble(EXTRA_IMAGE_RATIO)
        adapter = DocumentPagerAdapter(
            imageUrl,
            imageRatio,
            viewModel.suggestions,
            intent.extras?.getBoolean(EXTRA_VOTE) ?: false,
            supportFragmentManager
        )

        // A parcelled document is passed along with its id so the view model has it without
        // waiting; with neither extra there is nothing to show and the screen closes before any
        // views are set up.
        when {
            document != null -> viewModel.loadDocument(document.id, document)
            docId != null -> viewModel.loadDocument(docId)
            else -> {
                supportFinishAfterTransition()
                return
            }
        }

        progress.visibility = View.VISIBLE
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The mutated background is kept so later alpha changes affect only this toolbar's
        // drawable and not a shared one.
        toolbarBackground = toolbar.background.mutate()

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialogOptions = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(bottomSheetDialogView)

        val dialog = bottomSheetDialogView.parent as View
        val bottomSheetBehavior =  BottomSheetBehavior.from(dialog)
        // Peek height equals the whole content height, so the sheet shows all its rows as soon as
        // it opens.
        bottomSheetDialog.setOnShowListener {
            bottomSheetBehavior.peekHeight = bottomSheetDialogView.height
        }

        // Pushes the toolbar below the status bar by the top inset; the insets are returned
        // unconsumed so other views still receive them.
        container.setOnApplyWindowInsetsListener { _, insets ->
            toolbar.layoutParams = (toolbar.layoutParams as CoordinatorLayout.LayoutParams).apply {
                topMargin = insets.systemWindowInsetTop
            }
            insets
        }

        viewModel.suggestions.addAll(intent.extras?.getParcelableArrayList(EXTRA_PREVIOUS) ?: emptyList())
        previousCount = viewModel.suggestions.size
        // the pager shows the documents it was opened with, the opened one among them or after them
        if (previousCount > 0) viewPager.adapter = adapter

        viewModel.showDocument().observe(this) { response ->
            if (response.isSuccessful) {
                // A premium document the user is not subscribed to is handed to the premium
                // screen, and this screen closes instead of showing it.
                if (response.get().premium && !response.get().subscribed) {
                    startActivity(PremiumDocumentActivity.createIntent(applicationContext, response.get()))
                    supportFinishAfterTransition()
                } else {
                    val oldIndex = viewModel.suggestions.indexOfFirst {
                        it.id == response.get().id
                    }

                    // An id not found in suggestions means the document is not among the previous
                    // ones passed in, so it is appended; otherwise the stored entry is replaced in
                    // place and its page refreshed.
                    val isNext = oldIndex == -1

                    if (isNext) {
                        viewModel.setDocument(response.get().copy())
                        viewModel.suggestions.add(response.get())
                    } else {
                        viewModel.suggestions[oldIndex] = response.get().copy()
                        updatePage(oldIndex)
                    }

                    if (isNext) {
                        val mImageUrl = intent.extras?.getString(EXTRA_IMAGE_URL)
                        val mImageRatio = intent.extras?.getDouble(EXTRA_IMAGE_RATIO)
                        // A new adapter is built over the grown list and set on the pager, and the
                        // progress indicator is hidden only on this path.
                        adapter = DocumentPagerAdapter(
                            mImageUrl,
                            mImageRatio,
                            viewModel.suggestions,
                            intent.extras?.getBoolean(EXTRA_VOTE) ?: false,
                            supportFragmentManager
                        )
                        viewPager.adapter = adapter
                        progress.visibility = View.GONE
                    }

                    // Looked up again after the insert or replace, so the index is right in both
                    // cases; for example with 2 previous documents and a new one appended the
                    // index is 2.
                    val index = viewModel.suggestions.indexOfFirst { it.id == response.get().id }
                    adapter.setCurrentPosition(index)
                    adapter.notifyDataSetChanged()

                    viewPager.currentItem = adapter.getCurrentPosition()
                    // the page it opens on is selected without a page change: its actions are bound here
                    bindActionButtons(null, null)

                    // Appends the next-documents extra once, on the first load: with previousCount
                    // 2 the list holds 3 only right after the new document was added. A later
                    // response for the same id finds it in the list, so isNext is false and
                    // nothing is appended twice.
                    if (viewModel.suggestions.size == previousCount + 1 && isNext) {
                        viewModel.suggestions.addAll(
                            intent.extras?.getParcelableArrayList(EXTRA_NEXT) ?: emptyList<Document>()
                        )
                        adapter.notifyDataSetChanged()
                    }
                    progress.visibility = View.GONE

                }
            } else {
                // the page says why it closes: an unknown document, or the server's error
                Toast.makeText(applicationContext, if (response.error?.errorCode == 404) R.string.document_not_found else response.error?.defaultErrorMessage() ?: R.string.generic_error, Toast.LENGTH_LONG).show()
                // Either failure path closes the screen after the message.
                supportFinishAfterTransition()
            }
        }

        // Read after the observer is set up; bindActionButtons compares it with a document's owner
        // to decide whether the edit button shows.
        currentUserId = viewModel.userId

        // bind actions for the document currently shown in the pager
        bindActionButtons(null, null)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updatePage(position)
            }
        })
    }

    /**
     * Hides the status and navigation bars; whenever the system clears the fullscreen flag, for
     * example after a swipe from the edge, the flags are applied again 2000 ms later on the main
     * thread.
     */
    private fun handleLandscapeMode() {
        var uiOptions: Int = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        window.decorView.systemUiVisibility = uiOptions
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                GlobalScope.launch {
                    delay(2000)
                    withContext(Dispatchers.Main) {
                        window.decorView.systemUiVisibility = uiOptions
                    }
                }
            }
        }

        setContentView(R.layout.activity_switch_document)
        toolbar.visibility = View.GONE
        progress.visibility = View.GONE
    }

    /**
     * In landscape, back first switches to portrait instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Releases the players of the pages on either side and activates the one at index.
     * instantiateItem returns the pager's fragment for that position. For index 0 only page 1 is
     * released, and for the last index only the page before it.
     */
    private fun updatePage(index: Int) {
        if (index > 0) {
            val fragment = viewPager.adapter?.instantiateItem(viewPager, index - 1) as DocumentDetailFragment?
            fragment?.releasePlayer()
        }
        if (index < viewModel.suggestions.lastIndex) {
            val fragment = viewPager.adapter?.instantiateItem(viewPager, index + 1) as DocumentDetailFragment?
            fragment?.releasePlayer()
        }
        val detailFragment = viewPager.adapter?.instantiateItem(viewPager, index) as DocumentDetailFragment?
        detailFragment?.activate()

        val currentDocument = viewModel.suggestions.getOrNull(index)
        // Only on the last page with a next id is another document fetched; for example with 4
        // suggestions, index 3 triggers the load while index 2 does not.
        if (currentDocument?.next != null && viewModel.suggestions.lastIndex == index) {
            loadNextDocument(currentDocument.next!!)
        }

        if (currentDocument != null) {
            // A copy is given to the view model so changes there do not alter the entry held in
            // suggestions.
            viewModel.setDocument(currentDocument.copy())
            bindActionButtons(detailFragment, currentDocument)
        }
    }

    private fun updateTitle(title: String, alpha: Float) {
        val span = SpannableString(title)
        titleSpan.setAlpha(alpha)
        span.setSpan(titleSpan, 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setTitle(span)
    }

    /**
     * Maps the 0 to 1 alpha onto 0 to 255 for the toolbar background and status bar; 0.5 gives
     * 127, so the status bar becomes Color.argb(127, 15, 20, 39).
     */
    private fun updateToolbarAlpha(alpha: Float) {
        val a = (alpha * 255).toInt()
        val background = toolbarBackground.mutate()
        background.alpha = a
        window.statusBarColor = Color.argb(a, 15, 20, 39)
    }

    /**
     * With null arguments it falls back to the pager's current item; it returns without changing
     * any button when suggestions are empty or no fragment or document is found, as happens when
     * it is called from onCreate before anything has loaded.
     */
    private fun bindActionButtons(
        detailFragment: DocumentDetailFragment?,
        currentDocument: Document?
    ) {
        val mCurrentDocument = currentDocument ?: viewModel.suggestions.getOrNull(viewPager.currentItem)
        val mDetailFragment = detailFragment ?: if (viewModel.suggestions.isNotEmpty()) {
            viewPager.adapter?.instantiateItem(viewPager,  viewPager.currentItem) as DocumentDetailFragment?
        } else {
            null
        }
        if (mCurrentDocument == null || mDetailFragment == null) {
            return
        }
        // The edit button shows only when the document's owner id equals the current user id.
        buttonEdit.visibility =
            if (mCurrentDocument.user.id == currentUserId) {
                View.VISIBLE
            } else {
                View.GONE
            }
        buttonEdit.setOnClickListener(ActionClickListener(mDetailFragment))

        buttonVideoSettings.visibility =
            if (mCurrentDocument.documentType == DocumentType.VIDEO) {
                View.VISIBLE
            } else {
                View.GONE
            }
        buttonVideoSettings.setOnClickListener {
            bottomSheetDialog.show()
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options")
        }
    }

    /**
     * The launched job runs the given block on the default dispatcher and only then wires the
     * sheet rows back on the lifecycle scope's dispatcher, so the rows do nothing until this has
     * been called and that block has finished.
     */
    fun onPlayerReady(): Job = lifecycleScope.launch {
        withContext(Dispatchers.Default, PlayerReadyDelayCoroutine())

        bottomSheetDialogView.bottomDialogVideoQuality.setOnClickListener {
            val trackSelectionView = ScrollableTrackSelectionView(applicationContext)
            // The quality row offers only the tracks of the first renderer in
            // PlayerController.renderers.
            trackSelectionView.setTracks(
                PlayerController.trackSelector.currentMappedTrackInfo,
                listOf(PlayerController.renderers[0].rendererIndex),
                optionsDismissListener
            )
            bottomSheetDialogOptions.setContentView(trackSelectionView)
            bottomSheetDialog.hide()
            bottomSheetDialogOptions.show()
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options_Quality")
        }
        // The subtitle row and the image row share one condition, so both show only when the
        // player reports more than one track.
        bottomSheetDialogView.bottomDialogVideoSubtitle.visibility =
            if (PlayerController.hasMultipleTracks) View.VISIBLE else View.GONE
        bottomSheetDialogView.bottomDialogVideoImage.visibility =
            if (!PlayerController.hasMultipleTracks) View.GONE else View.VISIBLE
        bottomSheetDialogView.bottomDialogVideoSubtitle.setOnClickListener {
            val trackSelectionView = ScrollableTrackSelectionView(applicationContext)
            val rendererIndices = mutableListOf<Int>()
            // Audio and subtitle renderers are offered only when each has more than one track; if
            // neither has, the selection view gets an empty renderer list.
            if (PlayerController.audioTrackCount > 1) {
                rendererIndices.add(PlayerController.renderers[1].rendererIndex)
            }
            if (PlayerController.subtitleTrackCount > 1) {
                rendererIndices.add(PlayerController.renderers[2].rendererIndex)
            }
            trackSelectionView.setTracks(
                PlayerController.trackSelector.currentMappedTrackInfo,
                rendererIndices,
                optionsDismissListener
            )
            bottomSheetDialogOptions.setContentView(trackSelectionView)
            bottomSheetDialog.hide()
            bottomSheetDialogOptions.show()
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options_Audio_Subtitle")
        }
        // Falls back to the default contact URL from AppPreferences when the configuration has
        // none.
        bottomSheetDialog.bottomDialogVideoHelp.setOnClickListener {
            startActivity(
                WebViewActivity.createIntent(
                    applicationContext,
                    settingsViewModel.getConfiguration().contactUrl ?: AppPreferences.defaultContactUrl,
                    getString(R.string.settings_feedback)
                )
            )
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options_Help")
        }
    }

    /**
     * Replaces the entry that has the same id but keeps its stored next pointer, so the chain of
     * following documents is not lost; an id not in the list is ignored.
     */
    fun refreshDocument(new: Document): Job = lifecycleScope.launch {
        withContext(Dispatchers.Default, RefreshDocumentDelayCoroutine())

        val index = viewModel.suggestions.indexOfFirst { it.id == new.id }
        if (index >= 0) {
            viewModel.suggestions[index] = new.copy(next = viewModel.suggestions[index].next)
        }
    }

    /**
     * Runs the given block on the IO dispatcher, then fetches the document with that id, appends
     * it after the last page and tells the adapter; a failed response leaves the list as it was.
     */
    private fun loadNextDocument(nextSId: String) = lifecycleScope.launch {
        withContext(Dispatchers.IO, HuaweiLoadDelayCoroutine())
        val response = viewModel.getDocument(nextSId)
        if (response.isSuccessful) {
            viewModel.suggestions.add(response.get())
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The up arrow closes the screen with RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            setResult(Activity.RESULT_CANCELED)
            supportFinishAfterTransition()
            AnalyticsTracker.logEvent("Clicked", "Document_Close_Doc")
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Lets hosted fragments change the screen orientation through the ActivityHost interface.
     */
    override fun requestOrientation(orientation: Int) {
        requestedOrientation = orientation
    }

    /**
     * Pauses the player held by PlayerController whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        PlayerController.pause()
    }

    override fun onResume() {
        super.onResume()
        // The adapter may not exist yet if onCreate returned early, so it is checked before its
        // items are read.
        if (::adapter.isInitialized && adapter.getItems().isNotEmpty()) {
            progress.visibility = View.GONE
        }
        // Reactivates the current page's fragment when the screen returns to the foreground.
        val detailFragment = viewPager.adapter?.instantiateItem(viewPager, viewPager.currentItem) as DocumentDetailFragment?
        detailFragment?.activate()
    }
}
