package app.support

import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

/**
 * The shared player: an ExoPlayer that asks for audio focus, with the given attributes, while it
 * is set to play, and gives it back when it is paused.
 */
class PlayerWrapper(
    audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: ExoPlayer
) : ForwardingPlayer(player) {

    private val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(audioAttributes)
        .setOnAudioFocusChangeListener { focusChange ->
            // Another app took the audio for good
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) playWhenReady = false
        }
        .build()

    val currentTrackSelections: TrackSelectionArray
        get() = player.currentTrackSelections

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
        else AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        super.setPlayWhenReady(playWhenReady)
    }

    /**
     * True once a source has been prepared, until the player stops or fails.
     */
    fun isPrepared(): Boolean = playbackState != Player.STATE_IDLE

    fun prepare(mediaSource: MediaSource) {
        player.setMediaSource(mediaSource)
        player.prepare()
    }

    fun rendererType(index: Int): Int = player.getRendererType(index)

    fun attach(listener: AnalyticsListener) = player.addAnalyticsListener(listener)

    fun detach(listener: AnalyticsListener) = player.removeAnalyticsListener(listener)
}
