package app.support

import android.util.Log
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

object PlayerController {
    var service: s6.j_2? = null

    /**
     * Built when this object is first touched, so TVPlayer.context must be non-null by then.
     */
    var trackSelector = DefaultTrackSelector(TVPlayer.context!!)

    private val listeners = mutableListOf<PlaybackListener>()

    var reloading = false

    interface PlaybackListener {
        fun onSavePosition(time: Long, file: String) {}
        fun onVideoRendered(stopped: Boolean) {}
        fun onPause() {}
    }

    // Reselects tracks for every registered listener once a video has been rendered
    val listener: PlaybackListener = object : PlaybackListener {
        override fun onVideoRendered(stopped: Boolean) {
            super.onVideoRendered(stopped)
            // With no listeners registered, reloading stays unchanged and tracks are not
            // reselected. Each listener gets false whatever stopped was.
            listeners.forEach {
                reloading = true
                selectTracks()
                it.onVideoRendered(false)
            }
            logTracks()
        }
    }

    /**
     * Every call makes a new instance that shares the single trackSelector.
     */
    val serviceFactory: () -> s6.j_2 = { s6.j_2(trackSelector) }

    private fun logTracks() {
        for (rendererIndex in 0 until (service?.rendererCount ?: 0)) {
            val trackGroups = service?.getRendererTrackGroups(rendererIndex) ?: continue
            for (groupIndex in 0 until trackGroups.length) {
                val group = trackGroups[groupIndex]
                for (trackIndex in 0 until group.length) {
                    val trackFormat = group.getFormat(trackIndex)
                    val support = service?.getRendererTrackGroupCountSupport(rendererIndex, trackIndex)
                    Log.i(TAG, "Track $rendererIndex $groupIndex $trackIndex: ${trackFormat.sampleMimeType} $support")
                }
            }
        }
    }

    /**
     * A fresh builder resets all selection parameters to defaults; does nothing while service is
     * null.
     */
    private fun selectTracks() {
        service?.trackSelector
            ?.setParameters(
                DefaultTrackSelector.ParametersBuilder(TVPlayer.context!!)
            )
    }

    private const val TAG = "PlayerController"
}
