/*
 * Creates the camera view used to record a video for the page, or returns null when the editor has
 * no context. The view is tied to the editor's view lifecycle owner. Backing out hides the camera
 * bottom dialog, and a finished recording also hides it before passing the file's absolute path to
 * the editor.
 */
package galvetro.cardsnacks.screens.pageeditor

import java.io.File

import galvetro.cardsnacks.R
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CameraView

internal class CameraViewFactory(
    private val editor: PageEditor
) : () -> CameraView? {

    override fun invoke(): CameraView? {
        editor.context?.let { context ->
            val lifecycleOwner = editor.viewLifecycleOwner
            return CameraView(
                context = context,
                lifecycleOwner = lifecycleOwner,
                listener = object : CameraView.Listener {
                    override fun onBack() {
                        editor.requireView().findViewById<BottomDialog>(R.id.camera)
                            .hide()
                    }

                    override fun onVideoRecorded(video: File) {
                        editor.requireView().findViewById<BottomDialog>(R.id.camera)
                            .hide()
                        editor.addVideo(video.absolutePath)
                    }
                }
            )
        }
        return null
    }
}
