/*
 * Displays a translucent overlay of playback diagnostics: screen, current and largest-offered
 * video resolution, codec and bitrate, audio format, HDR setting, connection speed and measured
 * throughput. setPlayer must come first, because it registers this view as an analytics listener
 * on the player and as a listener on the shared bandwidth meter. Player events then call
 * updateDebugInfo, which fills the text fields and reveals the view. onTracksChanged also raises
 * the maximum video size and bitrate stored on PlayerController, and those values then show as the
 * optimal resolution. Bandwidth samples update their two text fields directly, and release removes
 * both listeners.
 */
package com.talberex.common.views

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import storage.AvatarSettings
import app.support.PlayerController
import app.support.dp
import app.support.getScreenHeight
import app.support.getScreenWidth
import org.koin.core.KoinComponent
import com.talberex.R
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.upstream.BandwidthMeter

class DebugVideoView(context: Context,
                     attrs: AttributeSet) : LinearLayout(context, attrs), KoinComponent, BandwidthMeter.EventListener, AnalyticsListener {

    /**
     * Assigned only in setPlayer; every method that reads it runs after that call, and release
     * checks isInitialized before using it.
     */
    private lateinit var player: ExoPlayer

    // Resolved lazily from the Koin root scope
    private val applicationStorage: AvatarSettings by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<AvatarSettings>(AvatarSettings::class, null, null)
    }

    init {

        init(attrs, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        orientation = VERTICAL
        val padding = 8.dp
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(Color.parseColor("#B3000000"))

        inflate(context, R.layout.debug_video_view, this)
    }

    fun setPlayer(player: ExoPlayer) {
        // The view stays hidden until updateDebugInfo first finds both a video format and decoder
        // counters.
        visibility = View.GONE
        this.player = player
        player.addAnalyticsListener(this)
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, and samples are delivered there.
        PlayerController.bandwidthMeter.addEventListener(Handler(), this)
    }

    fun release() {
        if (::player.isInitialized) {
            player.removeAnalyticsListener(this)
            PlayerController.bandwidthMeter.removeEventListener(this)
        }

    }

    private fun updateDebugInfo() {
        // Returning early here leaves the view in whatever visibility it had, so nothing shows
        // before video is decoding.
        val playerFormat = player.videoFormat ?: return
        val videoDecoderCounters = player.videoDecoderCounters ?: return
        val bitrate = formatBitrate(playerFormat.bitrate)
        var nativeScreenResolution: String? = null
        // The physical display mode needs API 23; below that, or when no mode is available, the
        // text falls back to the context's screen width and height.
        if (Build.VERSION.SDK_INT >= 23) {
            val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)
            val display = windowManager?.defaultDisplay
            val nativeMode = display?.mode
            nativeScreenResolution = if (nativeMode != null) {
                "${nativeMode.physicalWidth}x${nativeMode.physicalHeight}"
            } else {
                null
            }
        }

        val screenMode = findViewById<TextView>(R.id.debugScreenResolution)
        screenMode.text = nativeScreenResolution ?: "${context.getScreenWidth()}x${context.getScreenHeight()}"

        val currentResolution = findViewById<TextView>(R.id.debugCurrentResolution)
        currentResolution.text = "${playerFormat.width}x${playerFormat.height}"

        val optimalResolution = findViewById<TextView>(R.id.debugOptimalResolution)
        // Shows the largest track recorded by onTracksChanged, not the track currently playing.
        PlayerController.maxVideoSize.let {
            optimalResolution.text = "${it.first}x${it.second}"
        }

        val videoView = findViewById<TextView>(R.id.debugVideo)
        val mimeTypeString = mapVideoMimeType(playerFormat.sampleMimeType)

        videoView.text = "$mimeTypeString $bitrate"
        findViewById<TextView>(R.id.debugAudio).text = audioString
        findViewById<TextView>(R.id.debugHDR).text = applicationStorage.isHdr().toString()
        visibility = View.VISIBLE
    }

    private fun mapAudioMimeType(mimeType: String?): String {
        return when (mimeType) {
            "audio/vorbis" -> "VORBIS"
            "audio/mp4a-latm" -> "AAC"
            "audio/ac3" -> "AC3"
            "audio/raw" -> "RAW"
            "audio/eac3" -> "E-AC3"
            "audio/flac" -> "FLAC"
            null -> ""
            else -> mimeType
        }
    }

    private val audioString: String
        get() {
            // With no audio format the field is blank; otherwise 2 channels at 44100 Hz reads
            // "2chan 44KHz", because integer division drops the fraction.
            val audioPlayerFormat = player.audioFormat ?: return ""
            val audioMimeTypeString = mapAudioMimeType(audioPlayerFormat.sampleMimeType)

            val channels = String.format("%d%s", audioPlayerFormat.channelCount, "chan")
            val sampleRate = (audioPlayerFormat.sampleRate / 1000).toString() + "KHz"

            return "$audioMimeTypeString $channels $sampleRate"
        }

    private fun mapVideoMimeType(mimeType: String?): String {
        return when (mimeType) {
            "video/3gpp" -> "H263"
            "video/dolby-vision" -> "Dolby Vision"
            "video/hevc" -> "HEVC"
            "video/mp4v-es" -> "MPEG4"
            "video/avc" -> "AVC"
            "video/x-vnd.on2.vp8" -> "VP8"
            "video/x-vnd.on2.vp9" -> "VP9"
            null -> ""
            else -> mimeType
        }
    }

    /**
     * The value is scaled to millions before formatting, so 2,500,000 is passed as 2.5; -1,
     * meaning unknown, gives an empty string.
     */
    private fun formatBitrate(bitrate: Int): String {
        if (bitrate == -1) {
            return ""
        }
        return resources.getString(com.google.android.exoplayer2.ui.R.string.exo_track_bitrate, bitrate / 1000000f)
    }


    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, state: Int) {
        super.onPlayerStateChanged(eventTime, playWhenReady, state)
        updateDebugInfo()
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, rotationDegrees: Int, pixelRatio: Float) {
        super.onVideoSizeChanged(eventTime, width, height, rotationDegrees, pixelRatio)
        updateDebugInfo()
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        super.onPlaybackStateChanged(eventTime, state)
        updateDebugInfo()
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        super.onTracksChanged(eventTime, tracks)

        // Update the max video size and bitrate of the player
        val mappedTrackInfo = PlayerController.trackSelector.currentMappedTrackInfo ?: return

        for (i in 0 until mappedTrackInfo.rendererCount) {
            when (mappedTrackInfo.getRendererType(i)) {
                // video renderer
                2 -> {

                    val trackGroupInfos = mappedTrackInfo.getTrackGroups(i)

                    for (j in 0 until trackGroupInfos.length) {
                        val trackGroup = trackGroupInfos.get(j)

                        for (k in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(k)

                            // Replaces the stored maximum only when width, height and bitrate are
                            // all strictly larger: with 1280x720 at 3,000,000 stored, 1920x1080 at
                            // 5,000,000 replaces it, but 1920x1080 at 2,000,000 does not.
                            if (format.width > PlayerController.maxVideoSize.first &&
                                    format.height > PlayerController.maxVideoSize.second &&
                                    format.bitrate > PlayerController.maxBitrate) {
                                PlayerController.let {
                                    it.maxVideoSize = Pair(format.width, format.height)
                                    it.maxBitrate = format.bitrate
                                }
                            }
                        }
                    }
                }

                else -> {
                    continue
                }
            }
        }
        updateDebugInfo()
    }

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        val debugConnectionSpeed = findViewById<TextView>(R.id.debugConnectionSpeed)
        debugConnectionSpeed.text = formatBitrate(bitrate.toInt())

        val debugBitrate = findViewById<TextView>(R.id.debugBitrate)
        // Converts bytes over milliseconds to bits per second: 500,000 bytes in 1000 ms gives
        // 4,000,000, shown as 4.0. A zero elapsed time yields -1, which gives an empty field.
        debugBitrate.text = formatBitrate((if (elapsedMs > 0) bytes * 8000 / elapsedMs else -1L).toInt())
    }

}
