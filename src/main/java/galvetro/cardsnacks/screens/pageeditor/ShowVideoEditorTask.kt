/*
 * Runnable that opens the video editor on the given video path and reacts to its result. Cancel
 * only hides the editor. A successful trim hides it, adds a new video object to the page render
 * view that plays the original file between the trimmed bounds, marks the page changed, refreshes
 * the empty and audio UI, and logs the clip length.
 */
package galvetro.cardsnacks.screens.pageeditor

import androidx.core.os.bundleOf

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.videoeditor.VideoEditorView

internal class ShowVideoEditorTask(
    private val editor: PageEditor,
    private val originalVideoPath: String
) : Runnable {

    override fun run() {
        editor.showVideoEditor(
            originalVideoPath,
            object : VideoEditorView.Listener {
                override fun onCancel() {
                    editor.hideVideoEditor()
                }

                override fun onVideoTrimmedSuccessfully(from: Long, to: Long) {
                    editor.hideVideoEditor()
                    editor.context?.apply {
                        editor.requireView()
                            .findViewById<PageEditorView>(R.id.page_render)
                            .run {
                                val video = PageEditorObjectVideo.newInstance(this@apply)
                                addView(video)
                                video.initVideo(originalVideoPath, from, to)
                                editor.changesMade = true
                                editor.updatePageEmptyAndAudioUI()
                                // from and to are in milliseconds here, so a trim from 2000 to
                                // 7500 is logged as 5.5 seconds.
                                editor.trackEvent(
                                    editor.eventBaseName + "VideoAdded", bundleOf(
                                        "VideoDurationInSeconds" to ((to - from) / 1000f)
                                    )
                                )
                            }
                    }
                }
            }
        )
    }

}
