package app.support

/**
 * One of the player's video, audio and text renderers: the index ExoPlayer gives it for the
 * current media (-1 until one is selected) and its hand-picked track.
 */
sealed class TrackRenderer : ManualOverrideRenderer {
    var rendererIndex = -1
        private set

    private var videoOverride: Pair<Int, Int>? = null

    /** The renderer index, or null while none is selected. */
    fun trackIndex(): Int? = if (rendererIndex >= 0) rendererIndex else null

    fun select(index: Int) {
        rendererIndex = index
    }

    /** Forgets the index and the hand-picked track, for new media. */
    fun reset() {
        rendererIndex = -1
        videoOverride = null
    }

    override fun getAdaptiveVideoOverride(): Pair<Int, Int>? = videoOverride

    override fun setAdaptiveVideoOverride(override: Pair<Int, Int>?) {
        videoOverride = override
    }

    class VideoRenderer : TrackRenderer()
    class AudioRenderer : TrackRenderer()
    class TextRenderer : TrackRenderer()
}
