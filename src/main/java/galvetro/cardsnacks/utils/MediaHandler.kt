/*
 * Base for media handlers: it holds an options Bundle read by the key constants below, a listener
 * for load, loop and state callbacks, and the mediaLoaded flag that subclasses set when loading
 * starts and clear in releaseMedia.
 */
package galvetro.cardsnacks.utils

import android.os.Bundle

abstract class MediaHandler(protected var options: Bundle? = null) {
    interface Listener {
        fun onLoaded()
        fun onLoop(readyForPlaying: Boolean)
        fun onStateChanged(state: Int, playWhenReady: Boolean)
    }

    companion object {
        const val TAG = "MediaHandler"
        const val OPTION_AUTOPLAY = "autoplay"
        const val OPTION_LOOP = "loop"
        const val OPTION_MUTE = "mute"
        const val OPTION_MUTE_AFTER_FIRST_LOOP = "mute_after_first_loop"
        const val OPTION_DONT_RESUME_AFTER_ONRESUME = "dont_resume_after_onresume"
    }

    /**
     * ImageMediaHandler uses this as its guard against loading twice; releaseMedia must reset it.
     */
    var mediaLoaded = false;
    var listener: Listener? = null

    abstract fun releaseMedia()
}
