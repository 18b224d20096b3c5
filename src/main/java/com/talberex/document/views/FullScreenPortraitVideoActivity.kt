/*
 * Plays a document's video full screen in portrait, reusing the shared PlayerController playback
 * instead of building a new player. onCreate hides the system bars, reads the Document from the
 * intent, builds two bottom sheets and calls setupPlayer, which starts playback if needed and
 * attaches the player to the PlayerView. Each time the controller reports a rendered video,
 * bindBottomSheetOptions rewires the settings sheet, whose quality and audio/subtitle rows open a
 * track list in the second sheet. onStart and onStop attach and detach the playback listener and
 * resume and pause playback, and picture-in-picture mode changes how back and collapse behave.
 */
package com.talberex.document.views

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import app.di2.AppPreferences
import app.support.AnalyticsTracker
import app.support.PlayerController
import app.support.ViewUtils
import app.upload.BaseActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.DebugVideoView
import com.talberex.common.views.ScrollableTrackSelectionView
import com.talberex.common.views.TrackSelectionView
import com.talberex.common.views.WebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullScreenPortraitVideoActivity : BaseActivity() {

    override fun getScreenName(): String = "Portrait Video"

    companion object {
        /**
         * The document travels as a Parcelable extra under "extra_document", the same key onCreate
         * reads back with getParcelable.
         */
        fun newIntent(context: Context, document: Document): Intent {
            return Intent(context, FullScreenPortraitVideoActivity::class.java)
                .apply {
                    putExtra("extra_document", document)
                }
        }
    }

    /**
     * Holds the settings sheet built from dialogView; it is hidden whenever a track list opens in
     * bottomSheetDialogOptions.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Its content is replaced on every quality or audio/subtitle click with a fresh
     * ScrollableTrackSelectionView.
     */
    private lateinit var bottomSheetDialogOptions: BottomSheetDialog

    private val settings by lazy(LazyThreadSafetyMode.NONE, LazyFullScreenVideoServiceProvider(this, null, null))

    private val config by lazy(LazyThreadSafetyMode.NONE, LazyFullScreenDocumentServiceProvider(this, null, null))

    private var document: Document? = null

    private var isInPipMode = false

    /**
     * Inflated once with no parent so it can become bottomSheetDialog's content; later binds only
     * look up its children.
     */
    private val dialogView by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.layout_video_settings_dialog, null)
    }

    /**
     * Passed to each track list so that applying a selection closes the sheet holding it.
     */
    private val controlsListener = object : TrackSelectionView.TrackSelectionCallback {
        override fun onSelectionApplied() {
            bottomSheetDialogOptions.hide()
        }
    }

    /**
     * Brings forward the first task whose base intent carries the launcher category, which leaves
     * the picture-in-picture window running; if no task matches, nothing moves.
     */
    private fun moveAppTaskToFront(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.appTasks

        for (task in tasks) {
            val baseIntent = task.taskInfo.baseIntent
            val categories = baseIntent.categories
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                task.moveToFront()
                break
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hide the system bars; they are hidden again shortly after they reappear.
        val decorView = window.decorView
        // uiOptions is captured by the listener below, which reapplies the same flags.
        var uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        decorView.systemUiVisibility = uiOptions

window.decorView.setOnSystemUiVisibilityChangeListener {
        // Note that system bars will only be "visible" if none of the
        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.

        if (it and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
            // Runs when the fullscreen bit is cleared, meaning the bars were shown; after 500 ms
            // the flags are set again, and the assignment is switched to the main thread because
            // views may only be changed there.
            GlobalScope.launch {
                delay(500)
                withContext(Dispatchers.Main) {

                    window.decorView.systemUiVisibility = uiOptions
                }
            }

        }
    }


        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fullscreen_portrait_video)

        // Must be read before setupPlayer, which uses it to decide whether to start playback; a
        // missing extra leaves it null.
        document = intent.extras?.getParcelable("extra_document")


        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialogOptions = BottomSheetDialog(this)

        bottomSheetDialog.setContentView(dialogView)

        // peekHeight is set in the show listener because dialogView has no measured height until
        // the sheet is laid out; this lets the whole settings sheet open at once.
        val behavior = BottomSheetBehavior.from(dialogView.parent as View)
        bottomSheetDialog.setOnShowListener {
            behavior.peekHeight = dialogView.height
        }

        findViewById<ImageView>(R.id.buttonVideoSettings).setOnClickListener { bottomSheetDialog.show() }

        findViewById<ImageView>(R.id.buttonBack).run {
            setOnClickListener {
                finish()
            }
        }

        setupPlayer()

        findViewById<ImageView>(R.id.exo_collapse).run {
            setOnClickListener {

                // In picture-in-picture mode, collapse brings the app's launcher task to the front
                // instead of finishing this activity.
                if (isInPipMode) {

                    moveAppTaskToFront(applicationContext)

                } else {
                    finish()
                }

            }
        }

        // The shared player layout has both buttons; in this portrait screen only collapse is
        // shown.
        findViewById<ImageView>(R.id.exo_fullscreen).apply {
            visibility = View.GONE
        }

        findViewById<ImageView>(R.id.exo_collapse).apply {
            visibility = View.VISIBLE
        }
    }

    private fun setupPlayer() {
        // Playback restarts at position 0 only when the controller's url differs from the document
        // id, so reopening the same document keeps current playback; a null urlContent is passed
        // as an empty string.
        document?.let { doc ->
            if (PlayerController.url != doc.id) {
                PlayerController.startPlayback(applicationContext, doc.urlContent ?: "", 0, doc.id)
            }
        }

        val playerController = PlayerController

        // Does nothing if the controller has no player, so the view stays unbound and no listener
        // is added.
        playerController.player?.let { player ->
            val exoPlayerView = findViewById<PlayerView>(R.id.playerView)
            exoPlayerView.player = player
            playerController.resume()
            playerController.player?.volume = 1f
            exoPlayerView.controllerShowTimeoutMs = 3000

            // The controller's visibility value is copied straight to the back and settings
            // buttons, so they appear and hide along with the playback controls.
            exoPlayerView.setControllerVisibilityListener {

                findViewById<ImageView>(R.id.buttonVideoSettings).apply {
                    visibility = it
                }

                findViewById<ImageView>(R.id.buttonBack).apply {
                    visibility = it
                }

            }

            (player.wrappedPlayer as ExoPlayer).setVideoScalingMode(0)
            exoPlayerView.keepScreenOn = true

            playerController.addListener(playerListener)

            exoPlayerView.controllerAutoShow = false

            exoPlayerView.showController()

            // White captions on a transparent background with a semi-transparent black outline,
            // fixed at 20 sp so they do not follow the system caption size.
            val captionStyleCompat = CaptionStyleCompat(
                Color.argb(255, 255, 255, 255),
                Color.TRANSPARENT,
                0,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                Color.argb(120, 0, 0, 0),
                Typeface.DEFAULT
            )

            findViewById<PlayerView>(R.id.playerView).run {
                subtitleView?.setStyle(captionStyleCompat)
                subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            }

            // The debug overlay follows the stored preference, which the switch in the settings
            // sheet also updates.
            if (settings.getDisplayVideoInfo()) {
                findViewById<DebugVideoView>(R.id.debugVideoView).apply {
                    visibility = View.VISIBLE
                    setPlayer(player.wrappedPlayer as ExoPlayer)
                }

            } else {
                findViewById<DebugVideoView>(R.id.debugVideoView).apply {
                    visibility = View.GONE
                }

            }
        }
    }

    /**
     * Registered in setupPlayer and onStart and removed in onStop, so callbacks only arrive while
     * the activity is started.
     */
    private val playerListener = object : PlayerController.PlaybackListener {
        override fun onVideoRendered(ready: Boolean) {
            // Rebinding here gives the sheet rows the current track counts once a video has
            // rendered.
            bindBottomSheetOptions()
            findViewById<PlayerView>(R.id.playerView).subtitleView?.setPaddingRelative(0, 0, 0, ViewUtils.dpToPixelSystem(10))

        }

        // Whenever the controller reports a pause while this listener is registered, playback is
        // resumed at once.
        override fun onPause() {
            PlayerController.resume()
        }

        override fun onSavePosition(pos: Long, docId: String?) {
        }

    }

    /**
     * Mirrors the collapse button: in picture-in-picture mode back brings the launcher task
     * forward instead of closing the video.
     */
    override fun onBackPressed() {
        if (isInPipMode) {
            moveAppTaskToFront(applicationContext)
        } else {
            super.onBackPressed()
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun onPictureInPictureModeChanged(pictureInPictureMode: Boolean, newConfig: Configuration) {

        isInPipMode = pictureInPictureMode

        // Controls are turned off while in picture-in-picture and back on when leaving it.
        findViewById<PlayerView>(R.id.playerView).useController = !isInPictureInPictureMode

    }


    /**
     * Called on every rendered video, so each call replaces the click listeners on dialogView's
     * rows rather than adding to them.
     */
    fun bindBottomSheetOptions() {
        dialogView.findViewById<TextView>(R.id.bottomDialogVideoQuality).setOnClickListener {
            // The quality list is built from renderers[0] only.
            val builder = ScrollableTrackSelectionView(applicationContext)

                        builder.setTracks(
                            PlayerController.trackSelector.currentMappedTrackInfo,
                            listOf(PlayerController.renderers[0].rendererIndex),
                            controlsListener
                        )

            bottomSheetDialogOptions.setContentView(builder)
            bottomSheetDialog.hide()
            // BottomSheetDialog wraps its content in a parent view, and the behavior is taken from
            // that parent.
            val behaviorSetting = BottomSheetBehavior.from(builder.parent as View)
            bottomSheetDialogOptions.setOnShowListener {
                // With a screen height of 2000 px and 100 dp converting to 300 px, the track list
                // peeks at 1700 px.
                behaviorSetting.peekHeight = ViewUtils.getScreenHeight(this) - ViewUtils.dpToPixelSystem(100)
            }
            bottomSheetDialogOptions.show()
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options_Quality")
        }

        dialogView.findViewById<TextView>(R.id.bottomDialogVideoSubtitle).run {
            // The audio/subtitle row and its icon are shown only when the controller reports
            // multiple tracks.
            visibility = if (PlayerController.hasMultipleTracks) View.VISIBLE else View.GONE
        }

        dialogView.findViewById<ImageView>(R.id.bottomDialogVideoImage).run {
            visibility = if (PlayerController.hasMultipleTracks) View.VISIBLE else View.GONE
        }

        dialogView.findViewById<TextView>(R.id.bottomDialogVideoSubtitle).setOnClickListener {

            val builder = ScrollableTrackSelectionView(applicationContext)

                        // Each renderer joins the list only if it has more than one track: with 2
                        // audio tracks and 1 subtitle track, only renderers[1] is passed.
                        val disableRenderers: MutableList<Int> = mutableListOf()

                        if (PlayerController.audioTrackCount > 1) disableRenderers.add(
                            PlayerController.renderers[1].rendererIndex
                        )
                        if (PlayerController.subtitleTrackCount > 1) disableRenderers.add(
                            PlayerController.renderers[2].rendererIndex
                        )

                        builder.setTracks(
                            PlayerController.trackSelector.currentMappedTrackInfo,
                            disableRenderers,
                            controlsListener
                        )

            bottomSheetDialogOptions.setContentView(builder)
            bottomSheetDialog.hide()

            val behaviorSetting = BottomSheetBehavior.from(builder.parent as View)

            bottomSheetDialogOptions.setOnShowListener {
                behaviorSetting.peekHeight = ViewUtils.getScreenHeight(this) - ViewUtils.dpToPixelSystem(100)
            }
            bottomSheetDialogOptions.show()
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options_Audio_Subtitle")
        }

        dialogView.findViewById<TextView>(R.id.bottomDialogVideoHelp).setOnClickListener {
            // Falls back to AppPreferences.defaultContactUrl when the configuration has no contact
            // URL.
            this.startActivity(WebViewActivity.createIntent(this.applicationContext,
                config.getConfiguration().contactUrl ?: AppPreferences.defaultContactUrl, getString(R.string.settings_feedback)))
            AnalyticsTracker.logEvent("Clicked", "Document_Video_Options_Help")
        }

        dialogView.findViewById<Switch>(R.id.switchDisplayVideoInformation).run {
            visibility = View.VISIBLE
        }

        dialogView.findViewById<Switch>(R.id.switchDisplayVideoInformation).run {
            // isChecked is set before this call attaches its change listener, so syncing the
            // switch with the stored setting does not log a click.
            isChecked = settings.getDisplayVideoInfo()
        }

        // Saves the new value, then shows the overlay and binds it to the current player, or hides
        // it, so the screen matches the setting without a restart.
        dialogView.findViewById<Switch>(R.id.switchDisplayVideoInformation).setOnCheckedChangeListener { compoundButton, b ->
            AnalyticsTracker.logEvent("Clicked", "Settings_SpecVideo")
            settings.setDisplayVideoInfo(b)
            if (b) {
                findViewById<DebugVideoView>(R.id.debugVideoView).apply {
                    visibility = View.VISIBLE
                    PlayerController.player?.let {
                        setPlayer(it.wrappedPlayer as ExoPlayer)
                        (it.wrappedPlayer as ExoPlayer).videoFormat
                        (it.wrappedPlayer as ExoPlayer).audioFormat }

                }
            } else {
                findViewById<DebugVideoView>(R.id.debugVideoView).apply {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
    }

    /**
     * The screen is kept on only while the activity is started, and onStop undoes this.
     */
    override fun onStart() {
        super.onStart()

        findViewById<PlayerView>(R.id.playerView).run {
            keepScreenOn = true
        }

        // Removing the listener before adding it again keeps it from being registered twice when
        // setupPlayer already added it in onCreate.
        PlayerController.player?.let {
            PlayerController.removeListener(playerListener)
            PlayerController.addListener(playerListener)
            PlayerController.resume()
        }
    }

    override fun onStop() {
        super.onStop()

        findViewById<PlayerView>(R.id.playerView).run {
            keepScreenOn = false
        }

        // Removing the listener before pausing keeps the onPause callback from resuming playback
        // while the activity is stopped.
        PlayerController.removeListener(playerListener)
        PlayerController.pause()

        // The debug overlay is released on every stop, even when it is hidden.
        findViewById<DebugVideoView>(R.id.debugVideoView).release()
    }
}
