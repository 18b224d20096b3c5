/*
 * Shows one document (a photo or a video) in a collapsing header, with a list of related
 * documents, and handles likes, follows, lists, comments, contest votes, reports and translation.
 * Arguments from newInstance are read in onAttach, onViewCreated then builds the screen through
 * setupLayout, and a refreshed copy of the document from the view model replaces the local one and
 * is pushed to the adapter, the report sheets and the host activity. Related documents arrive page
 * by page through onSuccess, with the scroll listener asking for the next page after the last
 * loaded id. Video plays through the shared PlayerController, and only after activate has set
 * isVideoPlaying. Any action that needs an account first opens a sign-in dialog that stores the
 * reason, and loadInitialState runs that action again once sign-in succeeds.
 */
package app.document.lists

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.SearchRepository
import app.contest.ContestVoteDialog
import app.di.GlideApp
import app.di.ViewIds
import app.document.detail.DocumentDetailAdapter
import app.document.detail.DocumentDetailContainer
import app.document.detail.DocumentHandler
import document.viewmodels.DocumentViewModel
import app.di2.AppPreferences
import app.support.AnalyticsTracker
import app.support.PlayerController
import app.support.UserSession
import app.support.styleSnackbar
import app.support.dpToPx
import app.support.observeResponse
import app.upload.BaseFragment
import app.upload.ConversationView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.Feedback
import com.talberex.common.models.NetworkError
import com.talberex.common.models.SearchResult
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.EndlessScrollListener
import com.talberex.common.views.SensitiveContentFragment
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.common.views.SignInRequiredDialog.SignInReason
import com.talberex.document.views.DocumentCommentsActivity
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.document.views.EditDocumentActivity
import com.talberex.document.views.FullScreenPortraitVideoActivity
import com.talberex.document.views.PhotoPreviewActivity
import com.talberex.home.activities.MainActivity
import com.talberex.search.SearchActivity
import com.talberex.search.SearchMapActivity
import com.talberex.user.views.EditProfileActivity
import com.talberex.user.views.SignInActivity
import com.talberex.user.views.UserListActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import timber.log.Timber

class DocumentDetailFragment : BaseFragment(), UserListView.Listener, ConversationView<SearchResult>, SignInRequiredDialog.SignInListener, SensitiveContentFragment.SensitiveContentListener, ReportView.Listener {

    companion object {
        private const val EXTRA_DOCUMENT = "extra_document"
        private const val EXTRA_IMAGE_URL = "extra_image_url"
        private const val EXTRA_IMAGE_RATIO = "extra_image_ratio"
        private const val EXTRA_VOTE = "extra_vote"

        private const val REQUEST_SIGN_IN = 42
        private const val REQUEST_EDIT_AGE = 43
        private const val REQUEST_ADD_COMMENT = 578
        private const val REQUEST_EDIT = 801
        private const val REQUEST_FULL_SCREEN = 4212

        /**
         * Builds the fragment with its arguments; imageUrl and imageRatio are optional hints for
         * the first header image, and isVote switches the screen into contest voting mode.
         */
        fun newInstance(document: Document, imageUrl: String? = null, imageRatio: Double? = null, isVote: Boolean = false): DocumentDetailFragment {
            val fragment = DocumentDetailFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_DOCUMENT, document)
            args.putString(EXTRA_IMAGE_URL, imageUrl)
            // The ratio is stored only when given, so a later read falls back to its default of
            // 1.15.
            if (imageRatio != null)
                args.putDouble(EXTRA_IMAGE_RATIO, imageRatio)
            args.putBoolean(EXTRA_VOTE, isVote)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created on first access without locking, so it must only be touched from the main thread.
     */
    private val viewModel: DocumentViewModel by lazy(LazyThreadSafetyMode.NONE, DocumentViewModelProvider(this, null, null))
    private lateinit var document: Document
    /**
     * Set by activate and cleared by releasePlayer; startPlayer and onResume start video only
     * while it is true.
     */
    private var isVideoPlaying: Boolean = false

    private var detailSheet: BottomSheetDialog? = null
    private var reasonsSheet: BottomSheetDialog? = null
    private var reportSheet: BottomSheetDialog? = null
    private var reportView: ReportView? = null

    private var documentSheetView: UserListView? = null
    private var signInDialog: SignInRequiredDialog? = null

    /**
     * Lazy because it needs document, which is only set in onAttach, and isVote, which hides the
     * last list item and so the pagination row.
     */
    private val adapter by lazy { DocumentDetailAdapter(document, hideLastItem = isVote, onDocumentClick = { dispatchAction(it) }) }

    /**
     * A missing arguments bundle counts as not a vote.
     */
    private val isVote by lazy {
        arguments?.getBoolean(EXTRA_VOTE)
                ?: false
    }
    private var isSignedIn: Boolean = false
    private var hostListener: ActivityHost? = null

    private val pageSize: Int = 20

    /**
     * Drives pagination of the related list and shows or hides the back-to-home button as the list
     * scrolls.
     */
    private val scrollListener = object : EndlessScrollListener(5) {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val offset = recyclerView.computeVerticalScrollOffset()

            // Scrolling up by more than 10 px once past 100 px of content reveals the button,
            // except in vote mode.
            if (dy < -10 && offset > 100) {
                val button = view?.findViewById<Button>(ViewIds.buttonBackToHome)!!
                if (!button.isShown && !isVote) {
                    button.visibility = View.VISIBLE
                    return
                }
            }
            // Past 100 px and not scrolling down fast, the button keeps its state; otherwise it is
            // hidden, for example at offset 40 or on a downward move of dy = 25.
            if (offset > 100 && dy <= 10) {
                return
            }
            val button = view?.findViewById<Button>(ViewIds.buttonBackToHome)!!
            if (button.isShown) {
                button.visibility = View.INVISIBLE
            }
        }

        // Marks the request in flight so the listener will not fire again until onSuccess clears
        // loading; tag holds the id of the last loaded result and is used as the page cursor.
        override fun onLoadMore() {
            loading = true
            viewModel.refreshSuggestions(tag, pageSize)
        }
    }

    /**
     * Keeps the host toolbar transparent until the header is over 90% collapsed, then fades it in
     * with the collapse fraction: with a scroll range of 400, an offset of -380 gives alpha 0.95,
     * while -300 gives 0.75 and so alpha 0.
     */
    private val appBarListener = AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
        val offset = Math.abs(verticalOffset).toFloat()
        val position = Math.min(1f, offset / appBarLayout!!.totalScrollRange)
        hostListener?.setToolbarAlpha(if (position > 0.9f) position else 0f)
    }

    private val playerListener = object : PlayerController.PlaybackListener {
        override fun onVideoRendered(play: Boolean) {
            // Reacts only in portrait, while attached and activated, because the backdrop image
            // overlays the player only in that layout.
            if (isPortraitLayout && isAdded && isPlaying()) {
                view?.findViewById<ImageView>(ViewIds.backdrop)!!.animate().alpha(0f)
                        .setDuration(500)
                        .withEndAction {
                            // After the 500 ms fade the backdrop is hidden and its alpha reset to
                            // 1, so when releasePlayer shows it again it is fully opaque.
                            view?.findViewById<ImageView>(ViewIds.backdrop)?.let { it.isVisible = false }
                            view?.findViewById<ImageView>(ViewIds.backdrop)?.alpha = 1.0f
                        }.start()
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = false }
                viewModel.sendPlayerProgress()
                val activity = activity
                // Lets a DocumentSwitchActivity host know that this page's video is ready.
                if (activity is DocumentSwitchActivity)
                    activity.onPlayerReady()
            }
        }

        override fun onSavePosition(position: Long, url: String?) {
            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = false }
        }
    }

    /**
     * Returns true when the current user may not view the document, adding the sensitive content
     * overlay once under its tag; otherwise it removes any overlay left from before. setupLayout
     * pauses playback and onResume skips starting the player when this returns true.
     */
    private fun checkSensitiveContent(): Boolean {

        if (::document.isInitialized && !UserSession.canView(document)) {
            val fragment = childFragmentManager.findFragmentByTag("DialogSensitiveContent")
            if (fragment == null) {
                val sensitiveContentFragment = SensitiveContentFragment()
                sensitiveContentFragment.listener = this
                childFragmentManager.beginTransaction()
                        .add(R.id.frameSensitiveContent, sensitiveContentFragment, "DialogSensitiveContent")
                        .commit()
            }
            return true
        } else {
            val fragment = childFragmentManager.findFragmentByTag("DialogSensitiveContent")
            if (fragment != null)
                childFragmentManager.beginTransaction().remove(fragment).commit()
        }
        return false
    }

    /**
     * Packs related documents into adapter rows: a small row holds up to two documents, and once
     * rows exist, the row created at every index that is a multiple of 4 is large and holds one.
     * For example, ten results make small rows 0 to 3 holding two documents each, a large row 4
     * with one, and a small row 5 with one.
     */
    private fun appendResults(results: List<Document>) {
        for (next in results) {
            val adapterResults = adapter.items
            if (adapterResults.isEmpty()) {
                adapterResults.add(DocumentDetailContainer(next, small = true))
            } else {
                // get last result
                val lastResult = adapterResults[adapterResults.lastIndex]
                // search if last result slot is a small one
                if (lastResult.small && (lastResult.secondDocument == null || !lastResult.small)) {
                    // append it to this one
                    adapterResults[adapterResults.lastIndex] = lastResult.copy(secondDocument = next)
                } else {
                    // every fourth slot gets a large result
                    val isSmall = adapterResults.lastIndex <= 0 || (adapterResults.lastIndex + 1) % 4 != 0
                    // With lastIndex = 3 the new row lands at index 4 and (3 + 1) % 4 == 0 makes
                    // it large; with lastIndex = 0 it is always small.
                    adapterResults.add(DocumentDetailContainer(next, small = isSmall))
                }
            }
        }
    }


    /**
     * Used on rotation to landscape for a video, where the fullscreen layout is used and
     * setupLayout is not called.
     */
    private fun restartPlayer() {
        startPlayer(playerView)
    }

    private fun showReportSheet() {
        reportSheet?.show()
    }

    /**
     * Does nothing when the document has no likes.
     */
    private fun openLikersList() {
        if (document.numberLikes > 0) {
            AnalyticsTracker.logEvent("Clicked", "Document_Open_Likers_List")
            val context = requireContext()
            val i = UserListActivity.createIntent(context, document.id, UserListActivity.ListType.DOCUMENT_LIKES)
            startActivity(i)
        }
    }

    /**
     * Builds the whole portrait (or landscape photo) screen: header height, header image, list,
     * buttons and player visibility, bottom sheets, and the request for a fresh copy of the
     * document. It ends with loadInitialState, so an action that was waiting on sign-in runs once
     * the layout exists.
     */
    private fun setupLayout() {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels

        // Reads the real top inset from the window on API 23 and later and uses 24 dp when the
        // inset is missing or zero; the value sizes the separator above the player and is added to
        // video headers.
        val statusBarHeight: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rootWindowInsets = requireActivity().window?.decorView?.rootView?.rootWindowInsets
            val insetTop = rootWindowInsets?.systemWindowInsetTop ?: 0
            if (insetTop <= 0) dpToPx(24) else insetTop
        } else dpToPx(24)

        // set status bar separator
        val separator = view?.findViewById<View>(ViewIds.separatorPlayerVideo)!!
        val params = separator.layoutParams
        params.height = statusBarHeight
        separator.layoutParams = params

        val appBar = view?.findViewById<AppBarLayout>(ViewIds.appbar)!!
        val appBarParams = appBar.layoutParams as CoordinatorLayout.LayoutParams
        // Taller-than-wide documents get 75% of the screen height; others follow the document's
        // aspect ratio, with 16:9 when the height is unknown, and a floor of 25% of the screen
        // height for video or 40% for photos. On a 1080x2160 screen, a 1920x1080 video gives 1080
        // / 1.78 = 608, above the 540 floor, plus the status bar height; a 4000x1000 photo gives
        // 270, so the 864 floor is used.
        if (document.height > document.width)
            appBarParams.height = (height * 0.75).toInt()
        else {
            // 25% for video, 40% for pictures
            val minHeight = (height * (if (document.documentType == DocumentType.VIDEO) 0.25 else 0.4)).toInt()
            val ratio = if (document.height > 0) document.width.toFloat() / document.height else 16.0f / 9

            val finalHeight = (width / ratio).roundToInt()
            // increase a bit height for video
            val videoOffset = if (document.documentType == DocumentType.VIDEO) statusBarHeight else 0
            appBarParams.height = if (finalHeight < minHeight) minHeight + videoOffset else finalHeight + videoOffset
        }
        Timber.tag("DocumentDetail").d("${document.width} % ${document.height} ==> ${appBarParams.height}")
        appBar.layoutParams = appBarParams
        appBar.addOnOffsetChangedListener(appBarListener)

        val collapsingToolbar = view?.findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar)!!
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.CollapsingToolbarLayoutExpandedTextStyle)
        collapsingToolbar.title = ""

        val imageUrl = ImageUrls.imageUrlForDocument(document, width, ImageUrls.ImageSize.LARGE, false)
        // an adult document the user may view loads the sized image directly
        val main = if (document.isAdult && UserSession.canView(document)) imageUrl else arguments?.getString(EXTRA_IMAGE_URL)
                ?: imageUrl
        val ratio = arguments?.getDouble(EXTRA_IMAGE_RATIO, 1.15) ?: 1.15

        GlideApp.with(requireContext()).load(main).transform(CenterCrop()).transition(DrawableTransitionOptions.withCrossFade()).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            // Returning true tells Glide the listener has handled the result, so the drawable is
            // set on the backdrop here, and for photos the sized image is then loaded over it.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (isAdded) {
                    view?.findViewById<ImageView>(ViewIds.backdrop)!!.setImageDrawable(resource)
                    if (document.documentType != DocumentType.VIDEO) {
                        loadBackdrop(main, imageUrl, width, ratio)
                    }
                }
                return true
            }
        }).into(view?.findViewById<ImageView>(ViewIds.backdrop)!!)

        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)

        val button = view?.findViewById<Button>(ViewIds.buttonBackToHome)!!
        button.setOnClickListener {
            val intent = Intent(requireContext(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        val player = view?.findViewById<PlayerView>(ViewIds.playerView)!!
        player.visibility = if (document.documentType == DocumentType.VIDEO) View.VISIBLE else View.GONE

        val separator2 = view?.findViewById<View>(ViewIds.separatorPlayerVideo)!!
        separator2.visibility = if (document.documentType == DocumentType.VIDEO) View.VISIBLE else View.GONE

        // preload the full size photo so it is ready when needed
        if (document.documentType == DocumentType.PHOTO) {
            // Only photos are preloaded at XLARGE, the size openPhotoPreview uses on older API
            // levels; a static map is preloaded only for documents with coordinates.
            GlideApp.with(requireContext()).load(ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.XLARGE, null, false)).preload()
        }

        if (document.hasCoordinates())
            GlideApp.with(requireContext()).load(document.staticMap).preload()

        // listeners
        view?.findViewById<ImageView>(ViewIds.backdrop)!!.setOnClickListener {
            // play a video in place, otherwise open the photo preview
            if (document.documentType == DocumentType.VIDEO) {
                startPlayer(view?.findViewById(ViewIds.playerView))
            } else {
                openPhotoPreview()
            }
        }

        // Each successful response replaces the local document with a copy that keeps the
        // translation fields already set, so a refresh does not discard a translation the user
        // asked for.
        observeResponse(viewModel.showDocument(document), this) { result ->
            if (result.isSuccessful) {
                val updatedDocument = result.get().copy()
                if (::document.isInitialized) {
                    updatedDocument.translatedTitle = document.translatedTitle
                    updatedDocument.translatedText = document.translatedText
                    updatedDocument.displayTranslation = document.displayTranslation
                }
                val previousURL = document.urlContent
                document = updatedDocument
                // reopen player if was closed before data loading
                if (previousURL == null && updatedDocument.urlContent != null && document.documentType == DocumentType.VIDEO)
                    startPlayer(playerView)

                showReportSheets()
                finishWithDocument()

                // update calling activity with valid document
                val activity = activity
                if (activity is DocumentSwitchActivity)
                    activity.refreshDocument(updatedDocument)
            }
        }

        // Related documents are loaded only outside vote mode; in vote mode the loading row and
        // pagination are turned off.
        if (!isVote) {
            observe(viewModel.getSearchResults())
        } else { // disable pagination
            scrollListener.enabled = false
            adapter.showLoading = false
            adapter.notifyDataSetChanged()
        }

        detailSheet = BottomSheetDialog(requireContext())
        documentSheetView = UserListView(requireContext())
        documentSheetView?.listener = this
        documentSheetView?.document = document
        documentSheetView?.let { detailSheet?.setContentView(it) }

        // check for sensitive content
        if (checkSensitiveContent())
            PlayerController.pause()

        loadInitialState()
    }

    /**
     * Reads the sign-in state from the view model, passes the user id to the adapter as its
     * comment filter, and then repeats the action that opened the sign-in dialog. Only ADDTOLIST,
     * LIKE, FOLLOW and CONTEST are repeated, each with the selecting form of the action. The
     * dialog is then cleared so the same reason cannot run twice.
     */
    private fun loadInitialState() {
        isSignedIn = viewModel.userId != null

        adapter.commentFilter = viewModel.userId
        adapter.notifyDataSetChanged()

        // perform original action
        when (signInDialog?.reason) {
            SignInReason.ADDTOLIST -> addToList()
            SignInReason.LIKE -> toggleLike(true)
            SignInReason.FOLLOW -> toggleFollow(true)
            SignInReason.CONTEST -> handleContestVote()
            else -> {
            }
        }
        signInDialog = null
    }

    /**
     * Portrait and landscape layouts host different player views, so the right one is chosen from
     * the current orientation.
     */
    private val playerView: PlayerView?
        get() = view?.findViewById(if (isPortraitLayout) ViewIds.playerView else ViewIds.playerViewLandscape)

    private val isPortraitLayout: Boolean
        get() {
            // A detached fragment counts as not portrait, which makes the player and backdrop code
            // skip portrait-only work.
            return if (isAdded && context != null)
                resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
            else
                false
        }

    /**
     * Like the other account actions below, it opens a sign-in dialog with a reason when the user
     * is signed out, and otherwise calls the view model and logs the choice.
     */
    private fun toggleCommentLike(id: String, liked: Boolean) {
        if (!isSignedIn) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Comment - Like - Show")
            signInDialog = SignInRequiredDialog()
            signInDialog?.listener = this
            signInDialog?.reason = SignInReason.LIKE_COMMENT
            signInDialog?.show(childFragmentManager, "SIGNIN_DIALOG")
        } else {
            val eventFormat: String
            if (liked) {
                viewModel.addLikeForComment(id)
                eventFormat = "Comment - Like"
            } else {
                viewModel.dislikeComment(id)
                eventFormat = "Comment - Dislike"
            }
            AnalyticsTracker.logEvent("Clicked", eventFormat)
        }
    }

    /**
     * Replaces the backdrop with the secondary URL only when it differs from the one already
     * shown; the memory cache is skipped for this load, and a CustomTarget is used so the image is
     * set on the backdrop only if the view still exists.
     */
    private fun loadBackdrop(main: String, secondary: String, width: Int, ratio: Double) {
        // don't reload image
        if (main != secondary && context != null) {
            GlideApp.with(requireContext()).load(secondary).skipMemoryCache(true).transform(CenterCrop()).transition(DrawableTransitionOptions.withCrossFade())
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            view?.findViewById<ImageView>(ViewIds.backdrop)?.setImageDrawable(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
        }
    }

    /**
     * When signed in, opens the list picker sheet created in setupLayout.
     */
    private fun addToList() {
        if (!isSignedIn) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Add to List - Show")
            signInDialog = SignInRequiredDialog()
            signInDialog?.listener = this
            signInDialog?.reason = SignInReason.ADDTOLIST
            signInDialog?.show(childFragmentManager, "SIGNIN_DIALOG")
        } else {
            documentSheetView?.showListLayout()
            detailSheet?.show()
        }
    }

    /**
     * Routes an adapter click: a related document opens first, then an author profile, then the
     * first non-null action field in the order listed.
     */
    private fun dispatchAction(action: ItemOptions) {
        val relatedDocument = action.entity
        val author = action.author
        if (relatedDocument != null) {
            relatedDocument.source = viewModel.sourceId
            val adapterDocuments = ArrayList<Document>()
            for (next in adapter.items) {
                // Related documents receive the documents shown before them for paging: with rows
                // (A, B) and (C, D), clicking C gives index 2 and the list A, B. An id that is not
                // found gives -1, which is raised to 0 and so gives an empty list.
                adapterDocuments.addAll(listOfNotNull(next.firstDocument, next.secondDocument))
            }
            val newDocuments = adapterDocuments.distinct()
            val index = Math.max(0, newDocuments.indexOfFirst { it.id == relatedDocument.document.id })
            relatedDocument.documents = (newDocuments.take(index))
            relatedDocument.openDocument(requireActivity())
            AnalyticsTracker.logEvent("Clicked", "Document - Open Related Doc")
        } else if (author != null) {
            author.openProfile(requireActivity())
            AnalyticsTracker.logEvent("Clicked", "Document - Author Name")
        } else when {
            action.follow != null -> toggleFollow(action.follow)
            action.like != null -> toggleLike(action.like)
            action.likers != null -> openLikersList()
            action.addToList != null -> addToList()
            action.share != null -> shareDocument()
            action.mapView != null -> openMap(action.mapView)
            action.search != null -> openSearch(action.search)
            action.translate != null -> setTranslation(action.translate)
            action.report != null -> showReportSheet()
            action.comments != null || action.allComments != null -> openComments(false)
            action.replyTo != null -> openComments(true, commentId = action.replyTo)
            action.likeComment != null -> toggleCommentLike(action.likeComment, true)
            action.dislikeComment != null -> toggleCommentLike(action.dislikeComment, false)
            action.highlightComment != null -> openComments(false, action.highlightComment, true)
        }
    }

    private fun toggleLike(select: Boolean) {
        if (!isSignedIn) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Like - Show")
            signInDialog = SignInRequiredDialog()
            signInDialog?.listener = this
            signInDialog?.reason = SignInReason.LIKE
            signInDialog?.show(childFragmentManager, "SIGNIN_DIALOG")
        } else {
            val eventFormat: String
            if (select) {
                viewModel.addLike()
                eventFormat = "Document - Like"
            } else {
                viewModel.dislike()
                eventFormat = "Document - Dislike"
            }
            AnalyticsTracker.logEvent("Clicked", eventFormat)
        }
    }

    private fun toggleFollow(select: Boolean) {
        if (!isSignedIn) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Follow - Show")
            signInDialog = SignInRequiredDialog()
            signInDialog?.listener = this
            signInDialog?.reason = SignInReason.FOLLOW
            signInDialog?.show(childFragmentManager, "SIGNIN_DIALOG")
        } else {
            val eventFormat: String
            if (select) {
                viewModel.followUser()
                eventFormat = "Follow"
            } else {
                viewModel.unfollowUser()
                eventFormat = "Unfollow"
            }
            AnalyticsTracker.logEvent("Clicked", eventFormat)
        }
    }

    private fun handleContestVote() {
        if (!isSignedIn) {
            AnalyticsTracker.logEvent("Clicked", "Modal_Contest_Connect")
            signInDialog = SignInRequiredDialog()
            signInDialog?.listener = this
            signInDialog?.reason = SignInReason.CONTEST
            signInDialog?.show(childFragmentManager, "SIGNIN_DIALOG")
        } else {
            // A second tap withdraws the vote; both paths set RESULT_OK with refresh so the caller
            // reloads its contest data.
            if (document.vote == true) { // already voted: remove the vote
                viewModel.removeVote()
                AnalyticsTracker.logEvent("Clicked", "Contest_UnVote")
                val intent = Intent()
                intent.putExtra("refresh", true)
                activity?.setResult(Activity.RESULT_OK, intent)
            } else { // vote for this one
                AnalyticsTracker.logEvent("Clicked", "Contest_Vote")
                viewModel.addVote()
                val intent = Intent()
                intent.putExtra("refresh", true)
                activity?.setResult(Activity.RESULT_OK, intent)

                // The vote dialog appears only once per contest, tracked by a flag in shared
                // preferences keyed by the contest id.
                val prefs = requireContext().getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
                if (!prefs.getBoolean("contest_dialog_" + document.contestId, false)) {
                    val dialogFragment = ContestVoteDialog()
                    AnalyticsTracker.logEvent("Clicked", "Modal_ContestVote_Show")
                    dialogFragment.show(childFragmentManager, "CONTEST_VOTE_DIALOG")

                    val editor = prefs.edit()
                    editor.putBoolean("contest_dialog_" + document.contestId, true)
                    editor.apply()
                }
            }
        }
    }

    /**
     * Uses REQUEST_ADD_COMMENT so that onActivityResult reloads the document and its comment
     * preview on return.
     */
    private fun openComments(scrollToBottom: Boolean, commentId: String? = null, highlight: Boolean = false) {
        val context = requireContext()
        val i = DocumentCommentsActivity.newIntent(context, document.id, scrollToBottom, commentId, highlight)
        startActivityForResult(i, REQUEST_ADD_COMMENT)
    }

    private fun openMap(view: View) {
        ActivityOptions.makeSceneTransitionAnimation(requireActivity(), view, "transition_map")
        // Opens the map search centered on the document's coordinates at zoom level 12.
        startActivity(SearchMapActivity.createIntent(requireContext(), searchQuery = SearchRepository.SearchQuery(latitude = document.gpsLatitude, longitude = document.gpsLongitude), zoomLevel = 12.0))
        AnalyticsTracker.logEvent("Clicked", "Document - Open Map")
    }

    private fun openPhotoPreview() {
        val i = Intent(requireContext(), PhotoPreviewActivity::class.java)
        // API 26 and later load the default image URL; older versions use the XLARGE size.
        val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ImageUrls.imageUrlForDocument(document)
        else
            ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.XLARGE, null, false)

        i.putExtra("url", url)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view?.findViewById<ImageView>(ViewIds.backdrop)!!, "picture_transition")
        ContextCompat.startActivity(requireActivity(), i, options.toBundle())
    }

    /**
     * On the first call it builds one ReportView shared by two bottom sheets, the report sheet and
     * a second sheet holding its reasons view; later calls only rebind the new document.
     */
    private fun showReportSheets() {
        reportView?.let { it.bindDocument(document); return }
        val view = ReportView(requireContext())
        reportView = view
        view.listener = this
        view.bindDocument(document)

        reportSheet = BottomSheetDialog(requireContext())
        reportSheet?.setContentView(view)
        reasonsSheet = BottomSheetDialog(requireContext())
        reasonsSheet?.setContentView(view.reasonsView)
    }

    /**
     * Publishes the current document as the activity result, with refresh added when the view
     * model records a vote, then refreshes the adapter with at most the first three comments. In
     * vote mode, and only if the user may view the document, it shows the vote button in grey with
     * the cancel text after a vote, or in cherry with the vote text before one.
     */
    private fun finishWithDocument() {
        val resultIntent = Intent()
        resultIntent.putExtra("document", document)
        if (viewModel.voted)
            resultIntent.putExtra("refresh", true)

        activity?.setResult(Activity.RESULT_OK, resultIntent)

        // Update document adapter
        adapter.comments.clear()
        adapter.comments.addAll(document.comments?.let { it.take(3) }
                ?: emptyList())
        adapter.document = document
        adapter.notifyDataSetChanged()

        if (isVote) {
            // Display vote button
            if (UserSession.canView(document)) {
                val voteButton = view?.findViewById<Button>(ViewIds.buttonVote)!!
                voteButton.visibility = View.VISIBLE

                if (document.vote == true) {
                    voteButton.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.battleshipGrey, null))
                    voteButton.text = getString(R.string.contest_button_cancel_vote)
                } else {
                    voteButton.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.cherry, null))
                    voteButton.text = getString(R.string.contest_button_vote)
                }
                voteButton.setOnClickListener { handleContestVote() }
            }
        }
    }

    private fun openSearch(q: kotlin.Pair<String, List<String>?>) {
        // Tags are sent as one comma-joined string, or null when there are none.
        val searchQuery = SearchRepository.SearchQuery(searchText = q.first, tags = q.second?.joinToString(","))
        startActivity(SearchActivity.createIntent(requireContext(), searchQuery))
    }

    private fun shareDocument() {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND

        // The shared link uses a different path for contest documents than for normal ones; the
        // view model then records the share.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://media-app.example/${if (isVote) "docvote" else "doc"}?id=${document.id}")
        sharingIntent.type = "text/plain"
        startActivity(Intent.createChooser(sharingIntent, null))

        AnalyticsTracker.logEvent("Clicked", "Document - Open Sharing")
        viewModel.addShare()
    }

    /**
     * Runs on the lifecycle scope and only when the fragment is activated, the document has a
     * content URL and a player view exists. PlayerController.url is compared with document.id, the
     * value passed as the last argument of startPlayback, so a match means this document's video
     * is already loaded and is only resumed.
     */
    private fun startPlayer(exoPlayer: PlayerView?): Job = lifecycleScope.launch {
        if (isPlaying() && document.urlContent != null && exoPlayer != null) {
            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = true }

            if (PlayerController.url != document.id) // new video to start
                PlayerController.startPlayback(requireContext(), document.urlContent
                        ?: "", document.progress, document.id)
            else if (isPortraitLayout) { // resume current video
                val backdropView = view?.findViewById<ImageView>(ViewIds.backdrop)!!
                backdropView.visibility = View.GONE
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = false }
                viewModel.sendPlayerProgress()
                PlayerController.resume()
            }

            // Attaches the shared player to this view; canRefresh holds whether playback was
            // running before a full screen or rotation round trip, so playback resumes only in
            // that case.
            val mediaPlayer = PlayerController.player
            if (mediaPlayer != null) {
                exoPlayer.setPlayer(mediaPlayer)

                // resume playback if it was playing before
                if (viewModel.canRefresh)
                    PlayerController.resume()

                PlayerController.player?.setVolume(1.0f)
                exoPlayer.setControllerAutoShow(false)
                exoPlayer.setKeepScreenOn(true)
                // The spinner stays visible until the player reports STATE_READY; playerListener
                // hides it once the first frame is rendered.
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = PlayerController.player?.playbackState != Player.STATE_READY }
                PlayerController.addListener(playerListener)
                // Zero is ExoPlayer's REPEAT_MODE_OFF, so the video stops at its end.
                mediaPlayer.setRepeatMode(0)

                exoPlayer.setControllerShowTimeoutMs(3000)
                exoPlayer.subtitleView?.setPaddingRelative(0, 0, 0, dpToPx(10))

                view?.findViewById<ImageView>(ViewIds.exo_fullscreen)!!.setOnClickListener {
                    // Saves whether playback was running, then pauses and detaches before opening
                    // the full screen activity; onActivityResult with REQUEST_FULL_SCREEN
                    // reattaches.
                    viewModel.canRefresh = PlayerController.player?.getPlayWhenReady()
                            ?: true
                    ActivityOptions.makeSceneTransitionAnimation(requireActivity(), exoPlayer, "video_transition")
                    PlayerController.pause()
                    exoPlayer.setPlayer(null)
                    val context = requireContext()
                    val i = FullScreenPortraitVideoActivity.newIntent(context, document)
                    startActivityForResult(i, REQUEST_FULL_SCREEN)
                }
                view?.findViewById<ImageView>(ViewIds.exo_collapse)!!.setOnClickListener {
                    viewModel.canRefresh = PlayerController.player?.getPlayWhenReady()
                            ?: true
                    hostListener?.requestOrientation(7)
                }
                val exoFullscreen = view?.findViewById<ImageView>(ViewIds.exo_fullscreen)!!
                // The full screen button is shown only in portrait and the collapse button only in
                // landscape.
                exoFullscreen.visibility = if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE

                val collapse = view?.findViewById<ImageView>(ViewIds.exo_collapse)!!
                collapse.visibility = if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Fetches each missing translation once in the device's translation locale and redraws when it
     * arrives; toggling off only clears displayTranslation, so cached translations are shown again
     * at once on the next toggle.
     */
    private fun setTranslation(translate: Boolean) {
        if (translate) {
            if (document.translatedTitle == null) {
                val locale = getString(R.string.googleTranslateLocale)
                viewModel.translateTitle(locale) {
                    document.translatedTitle = it
                    adapter.notifyDataSetChanged()
                }
            }
            if (document.translatedText == null) {
                val locale = getString(R.string.googleTranslateLocale)
                viewModel.translateDescription(locale) {
                    document.translatedText = it
                    adapter.notifyDataSetChanged()
                }
            } else {
                adapter.notifyDataSetChanged()
            }
            document.displayTranslation = true
            AnalyticsTracker.logEvent("Clicked", "Document - Translate")
        } else {
            document.displayTranslation = false
            adapter.notifyDataSetChanged()
        }
    }

    override fun getScreenName() = "Document"

    /**
     * Called by the list picker sheet; the message depends on whether the chosen entry is votable,
     * and the sheet is then hidden.
     */
    override fun onSelected(document: Document, votable: Boolean) {
        if (votable)
            Snackbar.make(view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!, R.string.actionbar_list_created, Snackbar.LENGTH_SHORT).styleSnackbar().show()
        else
            Snackbar.make(view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!, R.string.actionbar_addtolist, Snackbar.LENGTH_SHORT).styleSnackbar().show()
        detailSheet?.hide()
    }

    /**
     * Called from the sensitive content overlay; success comes back through REQUEST_SIGN_IN.
     */
    override fun onConnectRequested() {
        AnalyticsTracker.logEvent("Clicked", "Request for connection - Sensitive Content - Connect")
        val context = requireContext()
        val i = SignInActivity.createIntent(context, true)
        startActivityForResult(i, REQUEST_SIGN_IN)
    }

    /**
     * Only labels the analytics event by reason; repeating the action is left to loadInitialState
     * after the result arrives.
     */
    override fun onSignIn(reason: SignInReason?) {
        val eventName = when (reason) {
            SignInReason.ADDTOLIST -> "Add to List"
            SignInReason.LIKE -> "Like"
            SignInReason.LIKE_COMMENT -> "Like_Comment"
            SignInReason.FOLLOW -> "Follow"
            SignInReason.FOLLOW_LIST -> "Follow_List"
            else -> "Sensitive Content"
        }
        AnalyticsTracker.logEvent("Clicked", "Request for connection - $eventName - Connect")
        val context = requireContext()
        val i = SignInActivity.createIntent(context, true)
        startActivityForResult(i, REQUEST_SIGN_IN)
    }

    /**
     * With no current user nothing is opened.
     */
    override fun onSetAgeRequested() {
        val currentUser = UserSession.currentUser
        if (currentUser != null) {
            val context = requireContext()
            val i = EditProfileActivity.createIntent(context, currentUser)
            startActivityForResult(i, REQUEST_EDIT_AGE)
        }
    }

    override fun onAddRequested() {
        detailSheet?.hide()
    }

    /**
     * Results are checked one by one: sign-in repeats the pending action; an edit replaces the
     * document and rebuilds the layout, and finishes the host if the extra says it was deleted; a
     * full screen return either asks the host to change orientation (in landscape) or restarts
     * inline playback; a comment screen reloads the document.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK) {
            loadInitialState()
        }

        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            val resultDocument = data.getParcelableExtra<Document>("document")
            if (resultDocument != null) {
                document = resultDocument
                adapter.document = resultDocument
                setupLayout()
            }

            if (data.getBooleanExtra("delete", false)) {
                requireActivity().supportFinishAfterTransition()
            }
        }

        if (requestCode == REQUEST_FULL_SCREEN) {
            if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                hostListener?.requestOrientation(7)
            } else {
                viewModel.canRefresh = true
                view?.findViewById<ImageView>(ViewIds.backdrop)!!.visibility = View.GONE
                startPlayer(view?.findViewById(ViewIds.playerView))
            }
        }

        when (requestCode) {
            REQUEST_ADD_COMMENT -> {
                // refresh document
                viewModel.loadDocument(document.id)
            }
        }
    }

    /**
     * Reads the document before any view exists; without arguments or a document it stays
     * uninitialized, and onViewCreated then builds nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val bundle = arguments
        if (bundle == null) {
            return
        }

        val localDoc = bundle.getParcelable<Document>(EXTRA_DOCUMENT)
        if (localDoc == null) {
            return
        }
        document = localDoc
        // Retaining the instance keeps the document and fields across configuration changes such
        // as rotation.
        setRetainInstance(true)
        if (context is ActivityHost)
            hostListener = context
    }


    /**
     * A landscape video uses the fullscreen layout; photos and portrait use the normal one.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // disable statusbar in fullscreen video
        val resource = if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // full screen except for photos
            val doc = if (::document.isInitialized) document else null
            if (doc?.documentType == DocumentType.VIDEO)
                R.layout.activity_document_detail_fullscreen
            else
                R.layout.activity_document_detail
        } else {
            R.layout.activity_document_detail
        }
        return inflater.inflate(resource, group, false)
    }

    /**
     * Detaches the player without pausing the shared player, so the controller keeps its state for
     * the next view.
     */
    override fun onDestroyView() {
        releasePlayer(false)

        documentSheetView?.listener = null
        view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.removeOnScrollListener(scrollListener)
        signInDialog = null
        super.onDestroyView()
    }

    override fun onDetach() {
        view?.findViewById<AppBarLayout>(ViewIds.appbar)?.removeOnOffsetChangedListener(appBarListener)
        hostListener = null
        super.onDetach()
    }

    /**
     * Reflects activation by activate, not the player's own state.
     */
    fun isPlaying(): Boolean = isVideoPlaying

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a document from onAttach there is nothing to show.
        if (!::document.isInitialized) {
            return
        }

        // handle rotation
        if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // display full screen
            if (document.documentType == DocumentType.VIDEO)
                restartPlayer()
            else
                setupLayout()
        } else {
            setupLayout()
        }

        // Counting a view and fetching a fresh copy happen only on a first creation, not after
        // state restore.
        if (savedInstanceState == null) {
            viewModel.addView(document.id)
            viewModel.loadDocument(document.id) // fetch updated doc
        }
    }

    /**
     * Marks this page as the active one and calls onResume to start its video, then sets the host
     * toolbar title and hides the toolbar.
     */
    fun activate() {
        isVideoPlaying = true
        onResume()
        hostListener?.setToolbarTitle(document.title ?: "")
        hostListener?.setToolbarAlpha(0f)
    }

    /**
     * Hides the spinner and starts video only for an activated, viewable video document.
     */
    override fun onResume() {
        super.onResume()

        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = false }

        if (isAdded && isVideoPlaying && ::document.isInitialized && !checkSensitiveContent()) {
            if (document.documentType == DocumentType.VIDEO) {
                startPlayer(playerView)
            }
        }
    }

    /**
     * Detaches the player views without pausing the shared player and stops progress reporting to
     * the view model.
     */
    override fun onStop() {
        super.onStop()
        releasePlayer(false)
        viewModel.stopProgressTracking()
    }

    /**
     * Stores the result id as the source id that dispatchAction attaches to related documents. A
     * non-empty page is appended and its last id becomes the cursor for the next one; an empty
     * page ends pagination and the loading row.
     */
    override fun onSuccess(result: SearchResult) {
        viewModel.sourceId = result.id
        if (result.results.isNotEmpty()) {
            appendResults(result.results)
            scrollListener.tag = result.results[result.results.lastIndex].id
            scrollListener.enabled = true
            adapter.showLoading = true
        } else {
            scrollListener.enabled = false
            adapter.showLoading = false
        }
        scrollListener.loading = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Ends loading and shows the error message from the response; pagination stays as it was.
     */
    override fun onError(error: NetworkError) {
        adapter.showLoading = false
        adapter.notifyDataSetChanged()

        Snackbar.make(view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!, error.defaultErrorMessage(), Snackbar.LENGTH_SHORT).styleSnackbar().show()
        AnalyticsTracker.logEvent("Clicked", "Error_50x_Close")
    }

    override fun onReasonsVisible(show: Boolean) {
        if (show)
            reasonsSheet?.show()
        else
            reasonsSheet?.dismiss()
    }

    /**
     * A null feedback only closes the sheet; otherwise the report is sent and confirmed with a
     * snackbar.
     */
    override fun onFeedbackSent(feedback: Feedback?, extra: String?) {
        if (feedback != null) {
            viewModel.sendFeedback(feedback, extra)
            Snackbar.make(view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!, R.string.report_send_message, Snackbar.LENGTH_SHORT).styleSnackbar().show()
            AnalyticsTracker.logEvent("Clicked", "Document_Send_Report")
        }
        reportSheet?.dismiss()
    }

    /**
     * Opens the edit screen with the backdrop as a shared element; the result returns through
     * REQUEST_EDIT.
     */
    fun updateDocumentState() {
        val width = resources.displayMetrics.widthPixels
        val imageURL = ImageUrls.imageUrlForDocument(document, width, ImageUrls.ImageSize.MEDIUM, false)

        val handler = DocumentHandler(document, imageURL)
        handler.sharedElements.add(Pair<View, String>(view?.findViewById<ImageView>(ViewIds.backdrop), "picture_transition"))
        val i = EditDocumentActivity.newIntent(requireContext(), handler.document, handler.url)
        val pairs = handler.sharedElements.toTypedArray()
        startActivityForResult(i, REQUEST_EDIT, ActivityOptions.makeSceneTransitionAnimation(requireActivity(), *pairs).toBundle())
        AnalyticsTracker.logEvent("Clicked", "Document - Edit my media")
    }

    /**
     * Clears the activation flag and unbinds both player views and the listener; the shared player
     * is paused only when stopActivity is true, which is the default. In portrait the backdrop is
     * shown again over the empty player.
     */
    fun releasePlayer(stopActivity: Boolean = true) {
        isVideoPlaying = false
        if (stopActivity) {
            PlayerController.pause()
        }
        playerView?.setKeepScreenOn(false)
        view?.findViewById<PlayerView>(ViewIds.playerView)?.setPlayer(null)
        view?.findViewById<PlayerView>(ViewIds.playerViewLandscape)?.setPlayer(null)
        PlayerController.removeListener(playerListener)
        if (isPortraitLayout) {
            view?.findViewById<ImageView>(ViewIds.backdrop)?.let { it.isVisible = true }
            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.let { it.isVisible = false }
        }
    }

    /**
     * Passes the updated document to the adapter only; the fragment's own document is not
     * replaced.
     */
    override fun onDocumentSelected(document: Document) {
        adapter.updateDocument(document)
    }
}
