/*
 * Builds the inherited audio player from a URL and attaches the shared listener; rewind seeks back
 * to position zero.
 */
package galvetro.cardsnacks.utils

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner

class AudioMediaHandler(lifecycleOwner: LifecycleOwner, options: Bundle? = null) :ExoPlayerHandler(lifecycleOwner, options) {

    fun loadMedia(
        url: String?,
        context: Context,
        autoplay: Boolean = true,
        loop: Boolean = true
    ) {
        // Null or blank URLs are ignored, as is any call while mediaLoaded is true.
        if (!url.isNullOrBlank() && !mediaLoaded) {
            mediaPlayer = initAudioPlayer(context, url, autoplay, loop)
            mediaPlayer?.addListener(mediaPlayerListener)
        }
   }

    fun rewind() = mediaPlayer?.seekTo(0)

}
