/*
 * Wraps a SimpleExoPlayer so that playback follows the owner's lifecycle and reports load, state
 * and loop events to the listener it inherits. The constructor registers a lifecycle observer:
 * pause pauses, resume resumes unless the options say not to, and destroy releases the player.
 * Subclasses create mediaPlayer, while mediaPlayerListener turns raw player events into the
 * one-time onLoaded call, onStateChanged updates and onLoop calls. The options bundle switches
 * behaviour through the keys "dont_resume_after_onresume", "loop" and "mute_after_first_loop".
 * mediaLoaded is shared state: it is set by the first ready or idle state and cleared again by
 * releaseMedia.
 */
package galvetro.cardsnacks.utils

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

abstract class ExoPlayerHandler constructor(private val lifecycleOwner: LifecycleOwner, options: Bundle? = null) : MediaHandler(options) {
    /**
     * Stays null until a subclass assigns it, and every method here uses safe calls, so all of
     * them do nothing before then.
     */
    protected var mediaPlayer : SimpleExoPlayer? = null

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause()
            {
                pauseMedia()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume()
            {
                // A null bundle counts as no flag set, so resuming is the default.
                if ((options == null) || !options.getBoolean("dont_resume_after_onresume"))
                    resumeMedia()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy()
            {
                releaseMedia()
            }
        })
    }

    /**
     * Lazy, so one listener instance is built on first access and reused for the handler's
     * lifetime.
     */
    protected val mediaPlayerListener by lazy { object: Player.EventListener
    {
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            Log.i("MediaHandler", "onPlaybackParametersChanged: $playbackParameters")
        }

        override fun onSeekProcessed() {
            Log.i("MediaHandler", "onSeekProcessed")
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray?,
            trackSelections: TrackSelectionArray?
        ) {
            Log.i("MediaHandler", "onTracksChanged: trackGroups[$trackGroups] trackSelections[$trackSelections]")
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            Log.i("MediaHandler", "onPlayerError: $error")
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            Log.i("MediaHandler", "onLoadingChanged: $isLoading")
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            Log.i("MediaHandler", "onRepeatModeChanged: $repeatMode")
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            Log.i("MediaHandler", "onShuffleModeEnabledChanged: $shuffleModeEnabled")
        }

        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
            Log.i("MediaHandler", "onShuffleModeEnabledChanged: timeline[$timeline] manifest[$manifest] reason[$reason]")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.i("MediaHandler", "onPlayerStateChanged: playWhenReady[$playWhenReady] playbackState[$playbackState]")

            // The first ready or idle state only produces onLoaded; that event is not also
            // forwarded through onStateChanged. Every later state goes to the else branch.
            if (!mediaLoaded && ((playbackState == Player.STATE_READY) || (playbackState == Player.STATE_IDLE)))
            {
                listener?.onLoaded()
                mediaLoaded = true
            }
            else
            {
                if (playbackState == Player.STATE_ENDED)
                {
                    // When "loop" is not set, an ended clip is stopped and rewound to 0 so it can
                    // be played again. The listener still receives STATE_ENDED along with the
                    // playWhenReady value the event arrived with.
                    if ((options == null) || !options.getBoolean("loop"))
                    {
                        mediaPlayer?.playWhenReady = false
                        mediaPlayer?.seekTo(0)
                    }
                }
                listener?.onStateChanged(playbackState, playWhenReady)
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            Log.i("MediaHandler", "onPositionDiscontinuity: $reason")
            // A period transition is treated as one loop of the media, which calls
            // handleMediaLoop.
            if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION)
                handleMediaLoop()
        }
    }}

    internal fun handleMediaLoop()
    {
        // Reports whether the player was set to play at the moment of the loop, or false when
        // there is no player.
        listener?.onLoop((mediaPlayer != null)&&(mediaPlayer!!.playWhenReady))
        if (options?.getBoolean("mute_after_first_loop") == true)
            // Volume stays at 0 for every later loop until resetPlayback or restoreVolume sets it
            // back to 1.
            mediaPlayer?.volume = 0f
    }

    fun isMediaPlaying() : Boolean
        =  mediaPlayer?.playWhenReady?:false

    fun pauseMedia() {
        mediaPlayer?.playWhenReady = false
    }

    fun resumeMedia() {
        // Playback only starts while the owner is fully resumed, so a call made while it is paused
        // or stopped has no effect.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED)
            mediaPlayer?.playWhenReady = true
    }

    fun resetPlayback() {
        // Also undoes a mute caused by "mute_after_first_loop".
        mediaPlayer?.volume = 1f
        mediaPlayer?.seekTo(0)
    }

    override fun releaseMedia() {
        pauseMedia()
        mediaPlayer?.release()
        // Clearing the flag means the next ready or idle state fires onLoaded again.
        mediaLoaded = false
    }

    fun attenuateVolume() {
        mediaPlayer?.volume = 0.25f
    }

    fun restoreVolume() {
        mediaPlayer?.volume = 1f
    }

}
