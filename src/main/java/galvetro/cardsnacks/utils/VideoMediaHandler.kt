/*
 * Loads a video URL into a given PlayerView through the player setup inherited from
 * ExoPlayerHandler, and adds the inherited listener to the new player.
 */
package galvetro.cardsnacks.utils

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ui.PlayerView

class VideoMediaHandler(lifecycleOwner: LifecycleOwner, options: Bundle? = null): ExoPlayerHandler(lifecycleOwner, options) {

    private var videoPlayerView: PlayerView? = null

    fun loadMedia(target: PlayerView?, url: String?, context: Context, autoplay: Boolean = true, loop: Boolean) {
        // The view is stored even when nothing is loaded below.
        videoPlayerView = target
        // Loading is skipped without a target, with a null or blank URL, or when mediaLoaded is
        // already set.
        if(target != null && !url.isNullOrBlank() && !mediaLoaded) {
            url?.also {
                // Mute is true only when the options bundle holds "mute" set to true; a missing
                // bundle or key means sound on.
                mediaPlayer = initVideoPlayer(context, target, url, autoplay, options?.getBoolean("mute") == true, loop)
                mediaPlayer?.addListener(mediaPlayerListener)
            }
        }
    }
}
