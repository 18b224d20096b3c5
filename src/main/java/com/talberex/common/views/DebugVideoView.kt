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
import cg.c_2
import com.talberex.R
import o6.l_2
import r6.e_2
import x4.v1_2
import y4.f1_2
import z5.r0_2

class DebugVideoView(context: Context,
                     attrs: AttributeSet) : LinearLayout(context, attrs), c_2, e_2.a_2, f1_2 {

    private lateinit var player: v1_2

    // Resolved lazily from the Koin root scope
    private val applicationStorage: AvatarSettings by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().e().j().g<AvatarSettings>(AvatarSettings::class, null, null)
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

    fun setPlayer(player: v1_2) {
        visibility = View.GONE
        this.player = player
        player.K0(this)
        PlayerController.bandwidthMeter.h(Handler(), this)
    }

    fun release() {
        if (::player.isInitialized) {
            player.a1(this)
            PlayerController.bandwidthMeter.a(this)
        }

    }

    private fun updateDebugInfo() {
        val playerFormat = player.S0() ?: return
        val videoDecoderCounters = player.R0() ?: return
        val bitrate = formatBitrate(playerFormat.n)
        var nativeScreenResolution: String? = null
        if (Build.VERSION.SDK_INT >= 23) {
            val windowManager = z.a_2.j(context, WindowManager::class.java)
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
        currentResolution.text = "${playerFormat.w}x${playerFormat.x}"

        val optimalResolution = findViewById<TextView>(R.id.debugOptimalResolution)
        PlayerController.maxVideoSize.let {
            optimalResolution.text = "${it.first}x${it.second}"
        }

        val videoView = findViewById<TextView>(R.id.debugVideo)
        val mimeTypeString = mapVideoMimeType(playerFormat.r)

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
            val audioPlayerFormat = player.P0() ?: return ""
            val audioMimeTypeString = mapAudioMimeType(audioPlayerFormat.r)

            val channels = String.format("%d%s", audioPlayerFormat.E, "chan")
            val sampleRate = (audioPlayerFormat.F / 1000).toString() + "KHz"

            return "$audioMimeTypeString $channels $sampleRate"
        }

    private fun mapVideoMimeType(mimeType: String?): String {
        return when (mimeType) {
            "video/3gpp" -> "H263"
            "video/dolby-vision" -> "Dolby Vision"
            "video/hevc" -> "HEVC"
            "video/mp4v-es" -> "H264"
            "video/avc" -> "AVC"
            "video/x-vnd.on2.vp8" -> "VP8"
            "video/x-vnd.on2.vp9" -> "VP9"
            null -> ""
            else -> mimeType
        }
    }

    private fun formatBitrate(bitrate: Int): String {
        if (bitrate == -1) {
            return ""
        }
        return resources.getString(p6.k_2.i, bitrate / 1000000f)
    }


    override fun c0(eventTime: f1_2.a_2, playWhenReady: Boolean, state: Int) {
        super.c0(eventTime, playWhenReady, state)
        updateDebugInfo()
    }

    override fun f0(eventTime: f1_2.a_2, width: Int, height: Int, rotationDegrees: Int, pixelRatio: Float) {
        super.f0(eventTime, width, height, rotationDegrees, pixelRatio)
        updateDebugInfo()
    }

    override fun x(eventTime: f1_2.a_2, state: Int) {
        super.x(eventTime, state)
        updateDebugInfo()
    }

    override fun h(eventTime: f1_2.a_2, trackGroups: r0_2, trackSelections: l_2) {
        super.h(eventTime, trackGroups, trackSelections)

        // Update the max video size and bitrate of the player
        val mappedTrackInfo = PlayerController.trackSelector.g() ?: return

        for (i in 0 until mappedTrackInfo.c()) {
            when (mappedTrackInfo.e(i)) {
                // video renderer
                2 -> {

                    val trackGroupInfos = mappedTrackInfo.f(i)
                    trackSelections.a(i)

                    for (j in 0 until trackGroupInfos.g) {
                        val trackGroup = trackGroups.a(j)

                        for (k in 0 until trackGroup.g) {
                            val format = trackGroup.a(k)

                            if (format.w > PlayerController.maxVideoSize.first &&
                                    format.x > PlayerController.maxVideoSize.second &&
                                    format.n > PlayerController.maxBitrate) {
                                PlayerController.let {
                                    it.maxVideoSize = Pair(format.w, format.x)
                                    it.maxBitrate = format.n
                                }
                            }
                        }
                    }
                }

                else -> {
                    return
                }
            }
        }
        updateDebugInfo()
    }

    override fun y(elapsedMs: Int, bytes: Long, bitrate: Long) {
        val debugConnectionSpeed = findViewById<TextView>(R.id.debugConnectionSpeed)
        debugConnectionSpeed.text = formatBitrate(bitrate.toInt())

        val debugBitrate = findViewById<TextView>(R.id.debugBitrate)
        debugBitrate.text = formatBitrate(bytes.toInt())
    }

}
