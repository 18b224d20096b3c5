/*
 * A base view that lists the tracks of chosen ExoPlayer renderers as `TrackViewModel` rows and
 * applies a user's pick to the shared `PlayerController`. `setTracks` must run first: it stores
 * `mappedTrackInfo` and the callback, clears the container and `trackList`, then adds one row per
 * track, plus an auto row for video or an off row for text. Subclasses supply the container
 * through `getTrackContainer` and render `trackList`. `onTrackClicked` sets or clears an override
 * on both the `ManualOverrideRenderer` and the track selector, then calls the callback on the main
 * thread after 200 ms; detaching from the window clears that callback.
 */
package com.talberex.common.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.ViewCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import app.support.ManualOverrideRenderer
import app.support.PlayerController
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.talberex.R
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider
import timber.log.Timber
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.ui.R as ExoR

abstract class TrackSelectionView(
    context: Context,
    attrs: AttributeSet?,
    styleId: Int
) : FrameLayout(context, attrs, styleId) {

    /**
     * `trackPosition` is the slot in `PlayerController.renderers` (0 video, 1 audio, 2 otherwise),
     * while `rendererIndex` indexes `mappedTrackInfo`. A `trackIndex` and `groupIndex` of -1 mark
     * the auto or off row.
     */
    data class TrackViewModel(
        val trackPosition: Int,
        val name: String,
        val trackIndex: Int,
        val groupIndex: Int,
        val isNotSupported: Boolean,
        val isSelected: Boolean,
        val bitrate: Int = 0,
        val rendererIndex: Int = 0,
        val disabled: Boolean = false
    )

    companion object {
        private val resolutionLabels = listOf("240p", "360p", "540p", "720p", "1080p", "1440p", "4K", "8K")
    }

    /**
     * Reading this before `setTracks` has stored a non-null value throws
     * `UninitializedPropertyAccessException`, so `onTrackClicked` relies on `setTracks` having
     * run.
     */
    private lateinit var mappedTrackInfo: MappingTrackSelector.MappedTrackInfo
    private val trackNameProvider by lazy {
        DefaultTrackNameProvider(resources)
    }

    interface TrackSelectionCallback {
        fun onSelectionApplied()
    }

    var callback: TrackSelectionCallback? = null

    protected val trackList: MutableList<TrackViewModel> = ArrayList()

    /**
     * Channel counts map to ExoPlayer strings: 1 mono, 2 stereo, 6 or 7 surround 5.1, 8 surround
     * 7.1, and any other positive count plain surround. Zero or a negative count gives an empty
     * string.
     */
    private fun getChannelLabel(format: Format): String {
        val channelCount = format.channelCount
        return when {
            channelCount > 0 && channelCount != -1 -> when (channelCount) {
                1 -> resources.getString(ExoR.string.exo_track_mono)
                2 -> resources.getString(ExoR.string.exo_track_stereo)
                6, 7 -> resources.getString(ExoR.string.exo_track_surround_5_point_1)
                8 -> resources.getString(ExoR.string.exo_track_surround_7_point_1)
                else -> resources.getString(ExoR.string.exo_track_surround)
            }
            else -> ""
        }
    }

    private fun getFormatLabel(format: Format): String {
        return if (format.label.isNullOrEmpty()) {
            ""
        } else {
            format.label ?: ""
        }
    }

    /**
     * The format label wins; only when it is null or empty is the language name used instead.
     */
    private fun getTrackName(format: Format): String {
        val formatLabel = getFormatLabel(format)
        return if (TextUtils.isEmpty(formatLabel)) {
            getLanguageName(format)
        } else formatLabel
    }

    private fun getLanguageName(format: Format): String {
        val languageCode = format.language
        // The code "und" is treated as having no language. Otherwise the name comes out in the
        // device's default locale, for example "fr" gives "French" on an English device.
        if (!TextUtils.isEmpty(languageCode) && "und" != languageCode) {
            val locale = Locale.forLanguageTag(languageCode)
            return locale.displayName
        }
        return ""
    }

    private fun buildTrackLabel(trackType: Int, format: Format): String {
        // Type 1 (audio) joins name and channel label, for example "English Stereo"; type 2
        // (video) gives a resolution; type 3 (text) gives the name alone; any other type gives an
        // empty string.
        return when {
            trackType == 1 -> {
                getTrackName(format) + " " + getChannelLabel(format)
            }
            trackType == 2 -> {
                getResolutionLabel(format)
            }
            trackType == 3 -> {
                getTrackName(format)
            }
            else -> ""
        }
    }

    private fun isTrackOverridden(trackOverride: TrackSelection?, trackIndex: Int, group: TrackGroup) =
        trackOverride != null && trackOverride.trackGroup === group && trackOverride.indexOf(trackIndex) != -1

    private fun getBitrateLabel(format: Format): String {
        val bitrate = format.bitrate
        return when {
            // A bitrate of -1 gives an empty label; otherwise it is shown in megabits, for example
            // 2500000 becomes 2.5.
            bitrate == -1 -> ""
            else -> resources.getString(ExoR.string.exo_track_bitrate, bitrate / 1000000F)
        }
    }

    private fun getResolutionLabel(format: Format): String {
        return when {
            // Heights from 0 to 240 give "240p". Otherwise the first matching range wins, so 1000
            // gives "1080p" and 1440 gives "1440p". A negative height or one above 4320 falls to
            // the raw value, for example 5000 gives "5000p".
            format.height < 0 || 240 < format.height -> when {
                241 <= format.height  && 360 >= format.height -> "360p"
                361 <= format.height  && 540 >= format.height -> "540p"
                541 <= format.height  && 720 >= format.height -> "720p"
                721 <= format.height  && 1080 >= format.height -> "1080p"
                1081 <= format.height  && 1440 >= format.height -> "1440p"
                1440 <= format.height && 2160 >= format.height -> "4K"
                2161 <= format.height && 2600 >= format.height -> "4K"
                2601 <= format.height && 4320 >= format.height -> "8K"
                else -> format.height.toString() + "p"
            }
            else -> {
                "240p"
            }
        }
    }

    open fun onTrackClicked(view: View, model: TrackViewModel) {

        // A row drawn with alpha below 1 counts as unsupported: only a toast appears and no
        // selection changes.
        if (view.alpha < 1F) {
            Toast.makeText(context, "Your device does not support ${model.name}", Toast.LENGTH_SHORT).show()
            return
        }

        // The auto or off row clears the renderer's adaptive override and the selector override
        // for that renderer. It disables the renderer only when `disabled` is set, which is true
        // for the text off row; the video auto row re-enables it.
        if (model.trackIndex == -1 && model.groupIndex == -1) {
            // automatic or disabled entry
            PlayerController.let { controller ->
                (controller.renderers[model.trackPosition] as ManualOverrideRenderer).setAdaptiveVideoOverride(null)
                controller.trackSelector.setParameters(
                    controller.trackSelector.parameters.buildUpon()
                        .clearSelectionOverride(model.rendererIndex, mappedTrackInfo.getTrackGroups(model.rendererIndex))
                        .setRendererDisabled(model.rendererIndex, model.disabled)
                )
            }
        } else {
            PlayerController.let { controller ->
                (controller.renderers[model.trackPosition] as ManualOverrideRenderer).setAdaptiveVideoOverride(Pair(model.trackIndex, model.groupIndex))
                controller.trackSelector.setParameters(TrackSelectionUtil.updateParametersWithOverride(controller.trackSelector.parameters,
                    model.rendererIndex,
                    mappedTrackInfo.getTrackGroups(model.rendererIndex), false, DefaultTrackSelector.SelectionOverride(model.groupIndex, model.trackIndex)))
            }
        }

        // The callback field is read after the delay, so a callback cleared in
        // `onDetachedFromWindow` in the meantime is skipped.
        GlobalScope.launch {
            delay(200)
            withContext(Dispatchers.Main) {
                callback?.onSelectionApplied()
            }
        }

    }

    open fun setTracks(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo?, renderersIndex: List<Int>, callback: TrackSelectionCallback?) {

        // A null argument leaves the earlier callback, list and views untouched.
        mappedTrackInfo ?: return
        this.mappedTrackInfo = mappedTrackInfo
        this.callback = callback

        getTrackContainer().removeAllViews()
        trackList.clear()

        // `distinct()` stops a repeated renderer index from listing the same tracks twice.
        renderersIndex.distinct().forEach { rendererIndex ->

            // 1 = audio, 2 = video, 3 = text
            val rendererPosition = mappedTrackInfo.getRendererType(rendererIndex)
            // Renderer type 2 (video) maps to slot 0, type 1 (audio) to slot 1, and any other type
            // to slot 2; this slot indexes `PlayerController.renderers`.
            val adaptiveRendererIndex = when (rendererPosition) {
                2 -> 0
                1 -> 1
                else -> 2
            }
            val groups = mappedTrackInfo.getTrackGroups(rendererIndex)

            // Becomes true once any track of this renderer is selected. Its negation marks the
            // auto or off row as selected, so that row is highlighted only when no track is.
            var isDisabled = false
            for (groupIndex in 0 until groups.length) {
                val group = groups[groupIndex]
                for (trackIndex in 0 until group.length) {

                    // A video track counts as selected when the pair stored on the
                    // `ManualOverrideRenderer` matches both `trackIndex` and `groupIndex`. Other
                    // types check the player's current selection for `rendererIndex`; with no
                    // player that is null, and the track counts as unselected.
                    val isTrackSelected: Boolean = if (rendererPosition == 2) {
                        // video
                        PlayerController.let { controller ->
                            val videoOverride = (controller.renderers[adaptiveRendererIndex] as ManualOverrideRenderer).getAdaptiveVideoOverride()
                            when {
                                videoOverride == null || videoOverride.first != trackIndex -> false
                                else -> (controller.renderers[adaptiveRendererIndex] as ManualOverrideRenderer).getAdaptiveVideoOverride()?.second == groupIndex
                            }
                        }
                    } else {
                        val trackOverride = PlayerController.player?.currentTrackSelections?.get(rendererIndex)
                        isTrackOverridden(trackOverride, trackIndex, group)
                    }

                    if (isTrackSelected) {
                        isDisabled = true
                    }

                    // 4 means the format is handled by the renderer
                    val isTrackSupported = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) != 4
                    val format = group.getFormat(trackIndex)
                    val label = buildTrackLabel(rendererPosition, format)
                    Timber.tag("Track").d(label + " (${getBitrateLabel(format)})")
                    trackList.add(TrackViewModel(
                        adaptiveRendererIndex,
                        label,
                        trackIndex,
                        groupIndex,
                        isTrackSupported,
                        isTrackSelected,
                        format.bitrate,
                        rendererIndex))
                }
            }

            // Only video and text get the extra row, added after that renderer's tracks. Video
            // gets "auto"; text gets "off" with `disabled` set, so tapping it turns the text
            // renderer off.
            if (rendererPosition == 2 || rendererPosition == 3) {

                val resId = if (rendererPosition == 2) R.string.track_auto else R.string.track_off
                trackList.add(TrackViewModel(adaptiveRendererIndex, context.getString(resId), -1, -1, false, !isDisabled, bitrate = 0, rendererIndex = rendererIndex, disabled = rendererPosition == 3))
            }
        }
    }

    /**
     * `setTracks` empties this container on every call before rebuilding `trackList`.
     */
    abstract fun getTrackContainer(): ViewGroup

    override fun onDetachedFromWindow() {
        // Cleared before `super`, so a delayed `onSelectionApplied` still pending from a click
        // finds no callback.
        callback = null
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // A view that is already laid out gets match-parent params at once. Otherwise the listener
        // waits for the first layout change, removes itself so it runs only once, and then sets
        // them.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                }
            })
        }

    }
}
