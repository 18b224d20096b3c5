/*
 * Shows a highlight section as a horizontal pager of full-width cards, each playing a muted,
 * looping video through the shared PlayerController. bind builds the adapter, then waits two
 * seconds and on the main thread selects page 0, plays it and only then registers the page
 * callback. Each page change resets the old holder and plays the new one, and a drag pauses
 * playback until the pager settles. The adapter's position field is the single record of the
 * selected page, and detaching cancels the pending start and drops player listeners.
 */
package app.home.sections

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.doOnDetach
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.document.detail.DocumentHandler
import app.support.PlayerController
import app.support.getScreenWidth
import com.bumptech.glide.RequestManager
import com.google.android.exoplayer2.Player
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.models.Section
import com.talberex.common.network.ImageUrls
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_template_highlight.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class StickyHeaderLayout(context: Context) : BaseSectionView(context) {
    private val pageListener = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Pausing during a drag and resuming when the pager goes idle keeps the shared player
            // from running mid-swipe.
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                PlayerController.pause()
            } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                PlayerController.resume()
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Listeners are cleared first so the old page's fade callback cannot react to the new
            // video. The old holder is reset before position changes because findHolder still
            // needs the old index.
            PlayerController.clearListeners()
            findHolder(adapterHighlight.position)?.resetPlayback()
            adapterHighlight.position = position
            findHolder(adapterHighlight.position)?.play()
        }
    }
    /**
     * Set only in bind, so calling playCurrent before bind throws.
     */
    private lateinit var adapterHighlight: HighlightAdapter
    private var startJob: Job? = null

    fun playCurrent() {
        // position stays -1 until the delayed start in bind sets it, so an earlier call does
        // nothing.
        if (adapterHighlight.position == -1) return
        findHolder(adapterHighlight.position)?.play()
    }

    override fun inflate() {
        inflate(context, DisplayType.HIGHLIGHT.layout, this)
    }

    override fun bind(section: Section, glide: RequestManager, callback: (ItemEvent) -> Unit) {
        // A section with null documents leaves the view empty and adapterHighlight unset.
        val docs = section.documents ?: return
        findViewById<ViewPager2>(R.id.viewPager).layoutParams =
            (findViewById<ViewPager2>(R.id.viewPager).layoutParams as FrameLayout.LayoutParams).apply {
                // Pager height is screen width times the highlight ratio. For example, 1080 px at
                // a ratio of 0.5 gives 540 px.
                height = (context.getScreenWidth() * DisplayType.HIGHLIGHT.ratio).roundToInt()
            }

        adapterHighlight = HighlightAdapter(docs) { event ->
            val highlight = event.highlight
            // The section id is stamped on the handler before forwarding. A null highlight is
            // forwarded as null.
            highlight?.source = section.id
            callback.invoke(ItemEvent(highlight = highlight))
        }
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapterHighlight
        // Keeping three pages bound on each side makes neighbouring holders likely to exist when
        // findHolder looks them up.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 3
        // The delay gives the pager time to lay out page 0 before findHolder searches for it.
        // Until the callback is registered, page changes do not drive playback.
        startJob = GlobalScope.launch(Dispatchers.Default) {
            delay(2000)
            withContext(Dispatchers.Main) {
                adapterHighlight.position = 0
                findHolder(0)?.play()
                findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(pageListener)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops a pending start from playing into a view that is no longer attached.
        startJob?.cancel()
        findViewById<ViewPager2>(R.id.viewPager)?.unregisterOnPageChangeCallback(pageListener)
        PlayerController.clearListeners()
        super.onDetachedFromWindow()
    }

    /**
     * Returns null when the page is not currently laid out or the first child is not a
     * RecyclerView.
     */
    private fun findHolder(index: Int): HighlightViewHolder? {
        // ViewPager2 hosts its pages in an internal RecyclerView, its first child
        val layoutManager = findViewById<ViewPager2>(R.id.viewPager).children.first()
        if (layoutManager is RecyclerView) {
            val viewHolderForAdapterPosition = layoutManager.findViewHolderForAdapterPosition(index)
            if (viewHolderForAdapterPosition is HighlightViewHolder) {
                return viewHolderForAdapterPosition
            }
        }
        return null
    }

    class HighlightAdapter(
        private val documents: List<Document>,
        private val callback: (ItemEvent) -> Unit
    ) : RecyclerView.Adapter<HighlightViewHolder>() {
        /**
         * -1 means no page is selected yet. onBindViewHolder compares this field with each bound
         * position.
         */
        var position = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_template_highlight, parent, false)
            return HighlightViewHolder(view)
        }

        override fun onBindViewHolder(holder: HighlightViewHolder, position: Int) {
            holder.bind(documents[position], callback, this.position == position)
        }

        override fun getItemCount(): Int = documents.size
    }

    class HighlightViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        private lateinit var document: Document

        private val context by lazy { containerView.context }
        /**
         * Fades the cover image once the controller reports video rendering. It is registered in
         * play and removed in resetPlayback.
         */
        private val playbackListener = object : PlayerController.PlaybackListener {
            override fun onVideoRendered(done: Boolean) {
                super.onVideoRendered(done)
                fadeImage(done)
            }
        }

        init {
            containerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                // Dropping the player when the page leaves the window stops an off-screen or
                // recycled page from holding the shared player.
                override fun onViewDetachedFromWindow(v: View) {
                    containerView.playerView.player = null
                }
            })
        }

        fun bind(document: Document, callback: (ItemEvent) -> Unit, selected: Boolean) {
            this.document = document

            // Screen width is used both as the image load width and as the base of the ratio
            // passed to DocumentHandler.
            val availableWidth = context.getScreenWidth()
            val imageSize = ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.LARGE)
            containerView.image.disableScrollParallax()
            containerView.image.loadImage(document, imageSize, availableWidth)
            // A recycled holder may still have a faded-out image, so full opacity is restored on
            // every bind.
            containerView.image.alpha = 1F

            containerView.title.text = document.title
            containerView.description.text = document.description
            containerView.buttonPlay.text = document.cta ?: context.getString(R.string.home_section_button_play)

            val gradientDraw = GradientDrawable()
            // Three stops run from fully transparent to an opaque colour, painted top to bottom by
            // the drawable's default orientation.
            gradientDraw.colors = intArrayOf(
                0x00000000,
                Color.parseColor("#660F1427"),
                Color.parseColor("#0f1427")
            )
            containerView.gradient.background = gradientDraw

            containerView.premium.visibility = if (document.premium) View.VISIBLE else View.GONE

            val documentHandler = DocumentHandler(
                document, imageSize,
                (availableWidth * DisplayType.HIGHLIGHT.ratio).toDouble() / availableWidth.toDouble()
            )
            // The cover image is the shared element for the detail transition.
            documentHandler.sharedElements.add(Pair(containerView.image, "picture_transition"))
            containerView.buttonPlay.setOnClickListener {
                callback.invoke(ItemEvent(highlight = documentHandler))
            }
        }

        fun resetPlayback() {
            containerView.image.animate().alpha(1F).setDuration(500).start()
            // Detaching the player leaves the page with its image fading back in while the shared
            // player moves on.
            containerView.playerView.player = null

            PlayerController.removeListener(playbackListener)
        }

        private fun fadeImage(done: Boolean) {
            // Only a fully visible image is faded, so repeated render callbacks do not restart the
            // animation. done hides it at once; otherwise the fade takes 1.5 s.
            if (containerView.image.alpha == 1F) {
                containerView.image.animate().cancel()
                if (done) {
                    containerView.image.animate().alpha(0F).setDuration(0).start()
                } else
                    containerView.image.animate().alpha(0F).setDuration(1500).start()
            }
        }

        private fun startPlayback(document: Document) {
            val playerController = PlayerController
            // The controller's url is compared with the document id. Returning to the page whose
            // stream is already running reuses it, muting it and hiding the image at once.
            if (playerController.url != document.id) {
                playerController.startPlayback(
                    context, document.urlContent ?: "",
                    document.progress, document.id
                )
            } else {
                playerController.player?.volume = 0F
                fadeImage(true)
            }
            containerView.playerView.player = playerController.player
            containerView.playerView.controllerAutoShow = false
            containerView.playerView.controllerHideOnTouch = true
            // A one-millisecond timeout hides the controller almost as soon as showController
            // displays it.
            containerView.playerView.controllerShowTimeoutMs = 1
            containerView.playerView.showController()
            // Volume is zeroed again after startPlayback, so a freshly started stream is muted as
            // well.
            playerController.player?.volume = 0F
            playerController.resume()

            if (containerView.playerView.player != null) {
                // Repeat-all makes the highlight video loop for as long as the page stays
                // selected.
                containerView.playerView.player?.repeatMode = Player.REPEAT_MODE_ALL
            }
        }

        fun play() {
            val url = document.urlContent
            // Only videos and documents whose URL ends in .m3u8 (any letter case) play; other
            // documents keep their still image.
            if (!document.isVideo && (url == null || !url.endsWith(".m3u8", true))) return
            val playerController = PlayerController
            // Pausing and clearing this view first stops older output before the shared player is
            // reassigned to this page.
            playerController.pause()
            containerView.playerView.player = null
            playerController.addListener(playbackListener)
            startPlayback(document)
        }
    }

    /**
     * Builds a new StickyHeaderLayout for each highlight section and binds it through bindTemplate
     * before returning it.
     */
    class HighlightTemplateFactory(private val context: Context) : SectionTemplate.TemplateFactory() {
        override fun createTemplate(
            section: Section,
            glide: RequestManager,
            callback: (ItemEvent) -> Unit
        ): SectionTemplate =
            StickyHeaderLayout(context)
                .also { bindTemplate(it, section, glide, callback) }
    }
}
