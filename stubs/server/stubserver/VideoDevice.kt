package stubserver

import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.ImageReader
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Stand-in for the device's video hardware, which Robolectric has none of: an H.264 decoder (Robolectric's
 * MediaCodec shadows: it hands each sample on as its frame, since nothing here looks at the pixels) and the
 * display surface of a SurfaceView (Robolectric's gives none), so that a player given a SurfaceView renders its
 * frames and reports its first one. The start (StartApp) and the video tests install the decoder ([install]) and
 * run with [SurfaceViewWithSurface] as SurfaceView's shadow (`@Config(shadows = ...)`).
 */
object VideoDevice {

    private const val DECODER = "stand-in.video.avc.decoder"
    private const val BUFFER_SIZE = 256 * 1024

    /** Lists the decoder in the device's codec list and gives MediaCodec its work; to call before the app starts. */
    fun install() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val profiles = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
            .map { avcProfile -> CodecProfileLevel().apply { profile = avcProfile; level = CodecProfileLevel.AVCLevel51 } }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format)
            .setIsEncoder(false)
            .setProfileLevels(profiles.toTypedArray())
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER).setCapabilities(capabilities).build())
        ShadowMediaCodec.addDecoder(DECODER, ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE) { input, output -> output.put(input) })
        // The player keeps the decoders it found for a format: a test run before may have found none
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /** A SurfaceView whose holder has a valid surface, as on a device once the view is on screen. */
    @Implements(SurfaceView::class)
    class SurfaceViewWithSurface : ShadowSurfaceView() {
        private val holder = object : FakeSurfaceHolder() {
            // An image reader's surface is valid under both of Robolectric's graphics modes (the tests' and the start's)
            private val reader by lazy { ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2) }

            override fun getSurface(): Surface = reader.surface

            override fun getSurfaceFrame(): Rect = Rect(0, 0, realView.width, realView.height)
        }

        @Implementation
        override fun getHolder(): SurfaceHolder = holder
    }
}
