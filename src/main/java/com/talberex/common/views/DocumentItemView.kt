/*
 * Shows one feed document as a cover image with optional title, author, likes and list-count
 * overlays, and plays a muted, looping video over the image when the shared PlayerController holds
 * this view's document. bind fills the children and stores the allowed overlays in states, and
 * updateVisibility re-reads them whenever the image is shown or hidden. Playback callbacks fade
 * the image out once video renders and back in when playback stops or the item is hidden.
 * Unbinding the PlayerView from the player waits 500 ms, so a quick resume or replay can cancel
 * it. onResume, onVideoRendered and onVisibilityChanged act only while PlayerController.url equals
 * documentId.
 */
package com.talberex.common.views

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import app.di.ViewIds
import app.di.withContext
import app.document.detail.DocumentHandler
import app.support.PageLifecycleListener
import app.support.PlayerController
import app.support.PlayerController.PlaybackListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import timber.log.Timber

import com.google.android.exoplayer2.ui.PlayerView
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.network.ImageUrls
import com.talberex.common.network.ImageUrls.ImageSize
import com.talberex.common.views.DocumentItemView.DisplayState.DISPLAY_ALL
import com.talberex.common.views.DocumentItemView.DisplayState.DISPLAY_AUTHOR_FULL
import com.talberex.common.views.DocumentItemView.DisplayState.DISPLAY_AUTHOR_PICTURE
import com.talberex.common.views.DocumentItemView.DisplayState.DISPLAY_LIKES
import com.talberex.common.views.DocumentItemView.DisplayState.DISPLAY_TITLE

import kotlin.math.max
import kotlin.math.min

/**
 * Acts as both a page lifecycle listener and a playback listener; the controller reaches it only
 * after startPlayback or onResume registers it, and onVisibilityChanged unregisters it.
 */
class DocumentItemView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), PageLifecycleListener,
    PlaybackListener {
    /**
     * Blocks the image fade-out in onVideoRendered while true; nothing in this class sets it to
     * true.
     */
    private var animationLocked: Boolean = false
    /**
     * Pending delayed unbinding of the player from the PlayerView; startPlayback and onResume
     * cancel it so that coming back within 500 ms keeps the player bound.
     */
    private var clearPlayerJob: Job? = null
    /**
     * Assigned in bind and replaced in updateDocument, so updateDocument must not run before bind.
     */
    lateinit var documentHandler: DocumentHandler
    /**
     * Filled by bind only for VIDEO documents; startPlayback sends an empty string when it is
     * null.
     */
    var videoUrl: String? = null
    var seek: Long = 0
    var documentId: String? = null
    /**
     * Overlay flags copied from the last bind; updateVisibility checks them so overlays only
     * reappear if bind allowed them.
     */
    val states: MutableList<DisplayState> = ArrayList()

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_view_document, this, true)
    }

    enum class DisplayState {
        DISPLAY_ALL,
        DISPLAY_IMAGE,
        DISPLAY_TITLE,
        DISPLAY_AUTHOR_PICTURE,
        DISPLAY_AUTHOR_FULL,
        DISPLAY_LIKES
    }

    // Non-zero: touch events are taken by this view instead of its children
    private var interceptTouches = 4

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in the layout editor. Otherwise children can't take focus, so focus stays on the
        // item as a whole.
        if (!isInEditMode) {
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The super result is ignored; the return value depends only on interceptTouches.
        super.onInterceptTouchEvent(ev)
        return interceptTouches != 0
    }

    private fun startPlayback() {
        // Stops an earlier delayed unbinding from clearing the player this call is about to
        // attach.
        clearPlayerJob?.cancel()
        val playerController = PlayerController
        // A different document in the controller means a fresh start at seek; the same one is
        // already loaded, so the image is hidden at once through onVideoRendered(true).
        if (playerController.url != documentId) {
            playerController.startPlayback(context, videoUrl ?: "", seek, documentId)
        } else onVideoRendered(true)

        // Registers for callbacks before resume, so the render and pause events of this playback
        // reach this view.
        playerController.addListener(this)
        findViewById<PlayerView>(ViewIds.exoplayer).player = playerController.player
        // The controller bar never appears on its own, hides on touch, and times out after 1500
        // ms; showController displays it once at start.
        findViewById<PlayerView>(ViewIds.exoplayer).controllerAutoShow = false
        findViewById<PlayerView>(ViewIds.exoplayer).controllerHideOnTouch = true
        findViewById<PlayerView>(ViewIds.exoplayer).controllerShowTimeoutMs = 1500
        findViewById<PlayerView>(ViewIds.exoplayer).showController()
        playerController.resume()
        // Loop and mute are set only when the PlayerView actually got a player.
        if (findViewById<PlayerView>(ViewIds.exoplayer).player != null) {
            findViewById<PlayerView>(ViewIds.exoplayer).player?.setRepeatMode(1)
            playerController.player?.setVolume(0f)
        }
    }

    override fun onResume() {
        clearPlayerJob?.cancel()
        val playerController = PlayerController
        // Only the item whose document the controller is holding restores playback; other items
        // are left as they are.
        if (playerController.url == documentId) {
            // The image is made transparent at once, so the later onVideoRendered(false) finds
            // alpha 0 and only hides the overlays without animating.
            findViewById<DocumentImageView>(ViewIds.documentImage).image.alpha = 0f
            // A null player means the delayed job already unbound it, so the full start path is
            // needed; otherwise the existing player is resumed and rebound muted.
            if (findViewById<PlayerView>(ViewIds.exoplayer).player == null) {
                startPlayback()
            } else {
                playerController.resume()
                playerController.addListener(this)
                findViewById<PlayerView>(ViewIds.exoplayer).player = playerController.player
                playerController.player?.setVolume(0f)
                onVideoRendered(false)
            }
        }
    }

    /**
     * Fades the cover back to fully opaque over 500 ms and brings the overlays back.
     */
    private fun fadeInImage() {
        findViewById<DocumentImageView>(ViewIds.documentImage)
            .image
            .animate()
            .alpha(1f)
            .setDuration(500L)
            .start()

        updateVisibility(true)
    }

    /**
     * The position and url are not used here; the call only restores the cover image.
     */
    override fun onSavePosition(position: Long, url: String?) {
        fadeInImage()
    }

    /**
     * Pausing is handled by onVisibilityChanged, which onDetachedFromWindow also calls.
     */
    override fun onPause() {}

    override fun onVideoRendered(immediate: Boolean) {
        // Fades only from a fully opaque image, and only for the playing document: immediate uses
        // 0 ms, otherwise 250 ms.
        if (findViewById<DocumentImageView>(ViewIds.documentImage).image.alpha == 1.0f && !animationLocked &&
            PlayerController.url == documentId
        ) {
            (
                if (immediate) findViewById<DocumentImageView>(ViewIds.documentImage)
                    .image
                    .animate()
                    .alpha(0f)
                    .setDuration(0)
                else findViewById<DocumentImageView>(ViewIds.documentImage)
                    .image
                    .animate()
                    .alpha(0f)
                    .setDuration(250L)
            )
                .start()
        }

        // Overlays are hidden whether or not the fade ran.
        updateVisibility(false)
    }

    override fun onPlay() {
        startPlayback()
    }

    /**
     * For the playing item, pauses at once and drops the listener, but unbinds the PlayerView only
     * after 500 ms on the main thread. A startPlayback or onResume in that window cancels the job.
     */
    override fun onVisibilityChanged(hide: Boolean) {
        val playerController = PlayerController
        if (playerController.url == documentId) {
            clearPlayerJob?.cancel()
            clearPlayerJob = GlobalScope.launch(Dispatchers.Default) {
                Timber.tag("AutoPlay").d("Stop play $documentId")
                delay(500L)
                withContext(Dispatchers.Main) {
                    findViewById<PlayerView>(ViewIds.exoplayer).player = null
                }
            }
            playerController.removeListener(this)
            playerController.pause()
            // With hide false the image keeps its current alpha and the overlays stay hidden.
            if (hide) {
                findViewById<DocumentImageView>(ViewIds.documentImage)
                    .image
                    .animate()
                    .alpha(1f)
                    .setDuration(250L)
                    .start()

                updateVisibility(true)
            }
        }
    }

    /**
     * The play icon follows visible alone. Each other overlay also needs a matching state: for
     * example, states = [DISPLAY_AUTHOR_PICTURE] with visible true shows the author picture but
     * hides the name, title and likes.
     */
    private fun updateVisibility(visible: Boolean) {
        findViewById<ImageView>(ViewIds.feedPlay).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.feedTitle).visibility =
            if ((DISPLAY_ALL in states || DISPLAY_TITLE in states) && visible) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.feedAuthorName).visibility =
            if ((DISPLAY_ALL in states || DISPLAY_AUTHOR_FULL in states) && visible) View.VISIBLE else View.GONE
        findViewById<ImageView>(ViewIds.feedAuthorPicture).visibility =
            if ((DISPLAY_ALL in states || DISPLAY_AUTHOR_FULL in states ||
                    DISPLAY_AUTHOR_PICTURE in states) && visible
            ) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.feedLikes).visibility =
            if ((DISPLAY_ALL in states || DISPLAY_LIKES in states) && visible) View.VISIBLE else View.GONE
        findViewById<ImageView>(ViewIds.feedImageLike).visibility =
            if ((DISPLAY_ALL in states || DISPLAY_LIKES in states) && visible) View.VISIBLE else View.GONE
    }

    override fun onDetachedFromWindow() {
        if (!isInEditMode) {
            // Runs the same pause and delayed unbinding as a hide, then unbinds the player at once
            // instead of waiting.
            onVisibilityChanged(true)
            findViewById<PlayerView>(ViewIds.exoplayer).player = null
        }
        // Called last so the view still has its children while playback is shut down.
        super.onDetachedFromWindow()
    }

    fun bind(document: Document, imageUrl: String, pos: Int, states: List<DisplayState>) {
        findViewById<DocumentImageView>(ViewIds.documentImage).loadImage(document, imageUrl, pos)
        // Clearing first stops flags from an earlier bind of a recycled view from carrying over.
        this.states.clear()
        this.states.addAll(states)

        findViewById<DocumentImageView>(ViewIds.documentImage).visibility = View.VISIBLE
        // Set before any player check, so later callbacks compare the controller against the new
        // document.
        documentId = document.id
        if (DISPLAY_ALL in states || DISPLAY_TITLE in states) {
            findViewById<TextView>(ViewIds.feedTitle)
                .let {
                    it.text = document.title
                    it.visibility = View.VISIBLE
                }
        } else findViewById<TextView>(ViewIds.feedTitle).visibility = View.GONE

        // Either author flag shows the picture, but only DISPLAY_ALL or DISPLAY_AUTHOR_FULL shows
        // the name below.
        if (DISPLAY_ALL in states || DISPLAY_AUTHOR_FULL in states || DISPLAY_AUTHOR_PICTURE in states) {
            withContext(context)
                .load(ImageUrls.userImageUrl(document.user, ImageSize.XSMALL))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(ViewIds.feedAuthorPicture))

            findViewById<ImageView>(ViewIds.feedAuthorPicture).visibility = View.VISIBLE
        } else findViewById<ImageView>(ViewIds.feedAuthorPicture).visibility = View.GONE
        if (DISPLAY_ALL in states || DISPLAY_AUTHOR_FULL in states) {
            findViewById<TextView>(ViewIds.feedAuthorName)
                .let {
                    it.visibility = View.VISIBLE
                    it.text = document.user.displayName
                }
        } else findViewById<TextView>(ViewIds.feedAuthorName).visibility = View.GONE
        if (DISPLAY_ALL in states || DISPLAY_LIKES in states) {
            findViewById<TextView>(ViewIds.feedLikes)
                    .let {
                        it.visibility = View.VISIBLE
                        it.text = document.numberLikes.toString()
                    }

            findViewById<ImageView>(ViewIds.feedImageLike).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.feedLikes).visibility = View.GONE

            findViewById<ImageView>(ViewIds.feedImageLike).visibility = View.GONE
        }

        // Show number of list items
        if (document.documentType == DocumentType.LIST && findViewById<ImageView>(ViewIds.imageList) != null && findViewById<TextView>(ViewIds.textList) != null) {
            findViewById<ImageView>(ViewIds.imageList).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textList).visibility = View.VISIBLE
            // Clamps the badge to 1..99: a childCount of 0 shows 1, 150 shows 99, and 5 stays 5.
            val itemsNumber = min(99, max(1, document.childCount))
            findViewById<TextView>(ViewIds.textList).text = itemsNumber.toString()
        } else {
            findViewById<ImageView>(ViewIds.imageList)?.isVisible = false
            findViewById<TextView>(ViewIds.textList)?.isVisible = false
        }
        findViewById<ImageView>(ViewIds.feedPlay).visibility =
            if (document.documentType == DocumentType.VIDEO && !document.isAdult) View.VISIBLE else View.INVISIBLE
        if (document.documentType == DocumentType.VIDEO) {
            findViewById<PlayerView>(ViewIds.exoplayer).visibility = View.VISIBLE
            videoUrl = document.urlContent
            seek = document.progress
        } else findViewById<PlayerView>(ViewIds.exoplayer).visibility = View.GONE
        // The transition source is the PlayerView for videos and the inner image otherwise, and
        // the title is paired with "title_transition".
        documentHandler = findViewById<DocumentImageView>(ViewIds.documentImage).documentHandler.apply {
            sharedElements.add(
                Pair(
                    if (document.documentType == DocumentType.VIDEO) findViewById<PlayerView>(ViewIds.exoplayer) else findViewById<DocumentImageView>(
                        ViewIds.documentImage
                    ).image, "picture_transition"
                )
            )
            sharedElements.add(Pair(findViewById<TextView>(ViewIds.feedTitle), "title_transition"))
        }
    }

    /**
     * Only the like count is refreshed on screen; the handler is copied with the new document and
     * gets the same shared elements as in bind.
     */
    fun updateDocument(document: Document) {
        findViewById<TextView>(ViewIds.feedLikes).text = document.numberLikes.toString()
        documentHandler.copy(document).apply {
            sharedElements.add(
                Pair(
                    if (document.documentType == DocumentType.VIDEO) findViewById<PlayerView>(ViewIds.exoplayer) else findViewById<DocumentImageView>(
                        ViewIds.documentImage
                    ).image, "picture_transition"
                )
            )
            sharedElements.add(Pair(findViewById<TextView>(ViewIds.feedTitle), "title_transition"))
            documentHandler = this
        }
    }
}
