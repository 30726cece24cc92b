/*
 * A dialog that previews a background music track. Callers set trackTitle and trackURL before
 * showing it, and the values survive recreation through the saved-state bundle. onViewCreated
 * loads the URL into a lazily created AudioMediaHandler. Its listener switches between the
 * animated visualizer and the paused indicator as playback state changes. onDismiss releases the
 * media so playback ends with the dialog.
 */
package galvetro.cardsnacks.screens.cardeditor

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.AudioMediaHandler
import galvetro.cardsnacks.utils.MediaHandler
import galvetro.cardsnacks.utils.applyOverallColorFilter
import org.jetbrains.anko.sdk27.coroutines.onClick

class BackgroundMusicPreviewDialog : DialogFragment(){

    var trackTitle : String? = null
    var trackURL : String? = null

    companion object {
        const val TAG = "BackgroundMusicPreviewDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // The current field value is the fallback, so a bundle without these keys keeps what
            // the caller set.
            trackTitle = it.getString("track_title", trackTitle)
            trackURL = it.getString("track_url", trackURL)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("track_title", trackTitle)
        outState.putString("track_url", trackURL)
    }

    /**
     * Created on first access. Its listener looks up child views through the fragment's view, so
     * its callbacks are expected while that view exists.
     */
    private val backgroundMusicMediaHandler by lazy { AudioMediaHandler(this, bundleOf("dont_resume_after_onresume" to true)).apply {
        listener = object : MediaHandler.Listener {
            override fun onStateChanged(state: Int, playing: Boolean) {
                // The visualizer only animates while playing in state 3 or 1
                if((state == 3 || state == 1) && playing){
                    view!!.findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.VISIBLE
                    view!!.findViewById<View>(R.id.audio_visualizer_paused).visibility = View.GONE
                }
                else {
                    view!!.findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.GONE
                    view!!.findViewById<View>(R.id.audio_visualizer_paused).visibility = View.VISIBLE
                }
            }

            override fun onLoaded() {
                // The first READY state comes here instead of onStateChanged
                onStateChanged(3, isMediaPlaying())
            }

            override fun onLoop(isLoopingEndedFromStart: Boolean) {
            }
        }
    }}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_background_music_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.track_title).text = trackTitle
        // The paused indicator is the starting state, so a null or blank URL leaves the dialog
        // static with no playback.
        view.findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.GONE
        view.findViewById<View>(R.id.audio_visualizer_paused).visibility = View.VISIBLE
        // When context is null, the filter receives null instead of the blue color.
        view.findViewById<LottieAnimationView>(R.id.audio_visualizer).applyOverallColorFilter(context?.let { ContextCompat.getColor(it, R.color.cardsnacksBlue) })

        view.findViewById<TextView>(R.id.dismiss_button).onClick {
            dismiss()
        }

        context?.let {
            val trackURL = trackURL
            // This return leaves onViewCreated itself, not just the let block, so a blank URL
            // never reaches the media handler.
            if(trackURL.isNullOrBlank())return
            backgroundMusicMediaHandler.loadMedia(trackURL, it, true)
            // The visualizer is shown right after the load call, before any listener callback
            // reports a state.
            view.findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.VISIBLE
            view.findViewById<View>(R.id.audio_visualizer_paused).visibility = View.GONE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releasing here stops the preview whenever the dialog goes away, including through the
        // dismiss button.
        backgroundMusicMediaHandler.releaseMedia()
    }


}
