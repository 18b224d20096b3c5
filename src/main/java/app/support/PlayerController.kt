/*
 * Keeps a single ExoPlayer, wrapped in PlayerWrapper, together with its track selector, bandwidth
 * meter and media session, for the whole process. initPlayer must run before anything reads
 * trackSelector, bandwidthMeter or the event logger; startPlayback calls it when there is no
 * player. startPlayback builds an HLS source over HTTP, prepares the player and seeks to the start
 * position. When the first frame renders, the analytics listener triggers PlaybackListenerAdapter.
 * It logs the tracks, records each renderer's index in renderers, and then forwards the event to
 * registered listeners. release tells listeners the position before tearing everything down, and
 * pause and resume switch playWhenReady and the media session.
 */
package app.support

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.AudioAttributesCompat
import com.talberex.R
import com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO
import com.google.android.exoplayer2.C.TRACK_TYPE_TEXT
import com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import timber.log.Timber

@SuppressLint("StaticFieldLeak")
object PlayerController {

    /**
     * Set from urlLog in startPlayback rather than from the stream address, and handed to
     * onSavePosition.
     */
    var url: String? = null
        private set

    var player: PlayerWrapper? = null
        private set

    /**
     * Assigned in initPlayer; reading it earlier throws because it is lateinit.
     */
    lateinit var trackSelector: DefaultTrackSelector

    /**
     * Rebuilt on every startPlayback and set to null by release.
     */
    private var mediaSource: DefaultDataSourceFactory? = null

    /**
     * Both the HTTP source and the data source factory report transfers to it.
     */
    lateinit var bandwidthMeter: DefaultBandwidthMeter
    private lateinit var mediaSession: MediaSessionCompat
    private var mediaSessionConnector: MediaSessionConnector? = null

    private var listeners = ArrayList<PlaybackListener>()

    var reloading = false
    var maxBitrate = 0

    /**
     * The EventLogger is built from trackSelector on first access, so that access has to come
     * after initPlayer assigns trackSelector. Once built, it is kept across later initPlayer
     * calls.
     */
    private val cacheLazy = lazy {
        EventLogger(trackSelector)
    }

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    interface PlaybackListener {
        fun onVideoRendered(isRendered: Boolean) {}
        fun onPause()  {}
        fun onSavePosition(position: Long, url: String?) {}
    }

    /**
     * Counts the track groups of the renderer index stored in renderers[1], not the formats inside
     * them. The index is null until selectTrackRenderers runs after the first frame, and in that
     * case the count is 0.
     */
    val audioTrackCount: Int get() {
        val videoRendererIndex = renderers[1].trackIndex()

        var trackCount = 0
        if (videoRendererIndex != null) {
            trackCount = trackSelector.currentMappedTrackInfo?.getTrackGroups(videoRendererIndex)?.length ?: 0
        }

        return trackCount
    }

    val subtitleTrackCount: Int get() {
        val textRendererIndex = renderers[2].trackIndex()

        var trackCount = 0
        if (textRendererIndex != null) {
            trackCount = trackSelector.currentMappedTrackInfo?.getTrackGroups(textRendererIndex)?.length ?: 0
        }
        return trackCount
    }

    /**
     * True when either the audio or the text renderer has more than one track group.
     */
    val hasMultipleTracks: Boolean get() {
        val audioTracks = hasMultipleAudioTracks()
        val textTracks = hasMultipleTextTracks()
        return audioTracks || textTracks
    }

    val position get() =
        player?.currentPosition

    /**
     * A null player gives false, because null == true is false.
     */
    val isPlaying get() =
        player?.isPlaying() == true && player?.isPrepared() == true

    private fun hasMultipleAudioTracks() : Boolean {
        val audioRendererIndex = renderers[1].trackIndex()
        if (audioRendererIndex != null) {
            val trackCount = trackSelector.currentMappedTrackInfo?.getTrackGroups(audioRendererIndex)?.length ?: 0
            if (trackCount > 1) {
                return true
            }
        }

        return false
    }

    private fun hasMultipleTextTracks() : Boolean {
        val textRendererIndex = renderers[2].trackIndex()
        if (textRendererIndex != null) {
            val trackCount = trackSelector.currentMappedTrackInfo?.getTrackGroups(textRendererIndex)?.length ?: 0
            if (trackCount > 1) {
                return true
            }
        }

        return false
    }

    /**
     * Runs before release clears url, so each listener still receives the current position and the
     * url.
     */
    private fun notifyRelease() {
        player?.apply {
            listeners.forEach { listener ->
                listener.onSavePosition(currentPosition, url)
            }
            stop()
            removeListener(playerListener)
        }
    }

    private val playerListener = object : Player.Listener {

        var stateCallback: ((i: Int) -> Unit)? = null

        // Forwards only the playback state, and does so only when a callback has been set.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            stateCallback?.invoke(playbackState)
        }

        override fun onPlayerError(error: PlaybackException) {
            Timber.tag("PlayerController").e(error, "Video error")
        }

        // Walks renderers from index 0 and stops at the first one that is not video. Both maxima
        // rise only when a single format beats width, height and bitrate all at once. Example:
        // with 1280x720 at 3,000,000 stored, a 1920x1080 format at 2,500,000 is ignored.
        // startPlayback and release leave both values as they are, so they keep the largest seen
        // so far.
        override fun onTracksChanged(tracks: Tracks) {
            Timber.tag("Robin").d("Track selections")
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
            for (i in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(i) == TRACK_TYPE_VIDEO) {
                    val trackGroupArray = mappedTrackInfo.getTrackGroups(i)
                    for (j in 0 until trackGroupArray.length) {
                        val group = trackGroupArray[j]
                        for (k in 0 until group.length) {
                            val trackFormat = group.getFormat(k)
                            if (trackFormat.width > maxVideoSize.first &&
                                trackFormat.height > maxVideoSize.second
                                    && trackFormat.bitrate > maxBitrate
                            ) {
                                maxVideoSize = trackFormat.width to trackFormat.height
                                maxBitrate = trackFormat.bitrate
                            }
                        }
                    }
                } else {
                    break
                }
            }
        }
    }

    private val analyticsListener = object : AnalyticsListener {

        // Replaced by a fresh adapter on each startPlayback.
        var playbackListener: PlaybackListener? = null

        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            playbackListener?.onVideoRendered(true)
        }

        override fun onVideoFrameProcessingOffset(eventTime: AnalyticsListener.EventTime, renderTimeMs: Long, frameNumber: Int) {
            super.onVideoFrameProcessingOffset(eventTime, renderTimeMs, frameNumber)
            Timber.d("Hello frame $frameNumber")
        }
    }

    /**
     * Logs the tracks and fills in renderer indices before notifying listeners, so track counts
     * are already correct when they react.
     */
    private class PlaybackListenerAdapter : PlaybackListener {
        override fun onVideoRendered(isRendered: Boolean) {
            logTrackInfo()
            selectTrackRenderers()
            listeners.forEach { it.onVideoRendered(isRendered) }
        }
    }

    /**
     * listOf wraps the whole group array, so each loop runs once and logs only the formats of
     * group 0 for video and text renderers.
     */
    private fun logTrackInfo() {
        Timber.tag("PlayerController").d("Track Info")
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        for (i in 0 until mappedTrackInfo.rendererCount) {
            val trackGroupArray = mappedTrackInfo.getTrackGroups(i)
            if (trackGroupArray.length != 0) {
                val rendererType = player?.rendererType(i)
                if (rendererType == TRACK_TYPE_VIDEO) {
                    listOf(trackGroupArray).forEach { trackGroup ->
                        if (trackGroup.length > 0) {
                            for (trackIndex in 0 until trackGroup[0].length) {
                                Timber.tag("PlayerController")
                                    .d(trackGroup[0].getFormat(trackIndex).toString())
                            }
                        }
                    }
                }
            }
            if (trackGroupArray.length != 0) {
                val rendererType = player?.rendererType(i)
                if (rendererType == TRACK_TYPE_TEXT) {
                    listOf(trackGroupArray).forEach { trackGroup ->
                        if (trackGroup.length > 0) {
                            for (trackIndex in 0 until trackGroup[0].length) {
                                Timber.tag("PlayerController")
                                    .d(trackGroup[0].getFormat(trackIndex).toString())
                            }
                        }
                    }
                }
            }
        }
        Timber.tag("PlayerController").d("---------")
    }

    /**
     * Each renderer index that has track groups is matched by type to a TrackRenderer and recorded
     * with select. Types other than video, audio and text are skipped.
     */
    private fun selectTrackRenderers() {
        if (player == null) return

        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        for (i in 0 until mappedTrackInfo.rendererCount) {
            val trackGroupArray = mappedTrackInfo.getTrackGroups(i)
            if (trackGroupArray.length == 0) {
                continue
            }
            val renderer = when (player?.rendererType(i)) {
                TRACK_TYPE_VIDEO -> renderers[0]
                TRACK_TYPE_AUDIO -> renderers[1]
                TRACK_TYPE_TEXT -> renderers[2]
                else -> null
            }
            renderer?.select(i)
        }
    }

    //PUBLIC

    fun startPlayback(context: Context, url: String, startPos: Long, urlLog: String?) {
        this.url = urlLog
        // Clears indices left by the previous stream; the track counts read 0 until the new first
        // frame arrives.
        renderers.forEach { it.reset() }
        // An existing player is reused; only a missing one is built.
        if (player == null) {
            initPlayer(context)
        }
        reloading = false
        val value = Util.getUserAgent(context, context.resources.getString(R.string.app_name))
        // Connecting and reading each time out after 8 seconds, and redirects between http and
        // https are followed.
        val httpSource = DefaultHttpDataSource.Factory().setUserAgent(value).setTransferListener(bandwidthMeter)
                .setConnectTimeoutMs(8000 /* 8 seconds */).setReadTimeoutMs(8000 /* 8 seconds */).setAllowCrossProtocolRedirects(true)


        mediaSource = DefaultDataSourceFactory(context, bandwidthMeter, httpSource)

        // This local value shadows the field. Chunkless preparation lets HLS prepare from the
        // playlist without first loading media chunks.
        val mediaSource = HlsMediaSource.Factory(mediaSource!!).setAllowChunklessPreparation(true).createMediaSource(
            MediaItem.fromUri(Uri.parse(url))
        )
        Timber.tag("PlayerController").d("Start video for $url")
        analyticsListener.playbackListener = PlaybackListenerAdapter()
        player?.prepare(mediaSource)
        // startPos is in seconds: 90 becomes a seek to 90000 ms. A value of 0 or less starts from
        // the beginning.
        if (startPos > 0) {
            player?.seekTo(startPos * 1000)
        }
    }

    fun addListener(listener: PlaybackListener) {
        // Duplicates are skipped, using equals, so one listener never receives an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Listeners are told first while player and url are still set. Afterwards player is null, so
     * the next startPlayback builds a new one through initPlayer.
     */
    fun release() {
        LogUtils.logCaller("Destroy")
        notifyRelease()
        url = null
        // mediaSession exists only after initPlayer has run, so it is released only when
        // initialized.
        if (::mediaSession.isInitialized) {
            mediaSession.release()
        }
        player?.release()
        player?.detach(analyticsListener)
        player?.detach(cache)
        player = null
        mediaSource = null
        listeners.clear()
    }

    fun removeListener(listener: PlaybackListener) {
        listeners.remove(listener)
    }

    private val cache: EventLogger
        get() = cacheLazy.value

    fun initPlayer(context: Context) {
        // A new player has nothing loaded: the one before goes, with what it was playing (a second MainActivity)
        player?.let { release() }
        // Everything below is rebuilt for every new player; the previous one has already been
        // released.
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
        PlayerController.trackSelector.setParameters(PlayerController.trackSelector
                .buildUponParameters().run {
                    // Phones are capped at 1920x1080, while tablets have no size limit.
                    if (!ViewUtils.isTablet(context)) {
                        setMaxVideoSize(1920, 1080)
                    }
                    this
                })
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioController: AudioAttributesCompat = AudioAttributesCompat.Builder()
                .setContentType(2)
                .setUsage(1)
                .build()

        // Passing trackSelector here makes currentMappedTrackInfo describe this player's tracks.
        val instance = ExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        player = PlayerWrapper(audioController, audioManager, instance)
        mediaSession = MediaSessionCompat(context, context.packageName)
        mediaSessionConnector = MediaSessionConnector(mediaSession)

        // Detaching and removing first means each listener ends up attached exactly once.
        // Accessing cache here is what builds the EventLogger, after trackSelector was set.
        player?.apply {
            detach(cache)
            detach(analyticsListener)
            removeListener(playerListener)
            attach(cache)
            addListener(playerListener)
            attach(analyticsListener)
        }

    }

    // A listener's onPause may pause the player again and drop listeners (DiscoverFragment's is its
    // Fragment.onPause, which pauses its feed's video): once is enough, over the listeners there were
    private var pausing = false

    fun pause() {
        if (pausing) return
        pausing = true
        LogUtils.logCaller("Pause")
        // Stops playback and unlinks the session from the player so that outside media controls no
        // longer drive it.
        player?.playWhenReady = false
        mediaSessionConnector?.setPlayer(null)
        if (::mediaSession.isInitialized) {
            mediaSession.isActive = false
        }
        listeners.toList().forEach{
            it.onPause()
        }
        // Cleared only after every listener has returned, so the next pause call runs again.
        pausing = false
    }

    fun resume() {
        LogUtils.logCaller("Resume")
        player?.playWhenReady = true
        // A muted player, or a missing one (read as 0), resumes without reconnecting the media
        // session.
        if ((player?.volume ?: 0f) > 0) {
            mediaSessionConnector?.setPlayer(player)
            mediaSession.isActive = true
        }
    }

    // Video, audio and text renderers; the indices used above rely on this order
    val renderers = listOf(
        TrackRenderer.VideoRenderer(),
        TrackRenderer.AudioRenderer(),
        TrackRenderer.TextRenderer()
    )

    /**
     * Starts at 0 to 0 and only grows through onTracksChanged.
     */
    var maxVideoSize = (0 to 0)
}
