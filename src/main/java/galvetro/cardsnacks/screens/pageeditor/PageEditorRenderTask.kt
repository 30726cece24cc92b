/*
 * Saves the current page, renders it to a photo or video file, and writes the resulting type, URL
 * and loop flag into the card before leaving the editor. A card holding only a voice recording
 * skips rendering. Page 0 also gets a JPEG thumbnail. Page 0 fills the cover fields and any other
 * page fills the message fields. UI steps are posted to the render view. On failure, rendering
 * mode ends, the loading overlay hides and the error is reported. Elapsed time is logged in every
 * case.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout

import java.io.File
import java.io.FileOutputStream

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.trackException

internal class PageEditorRenderTask(
    private val editor: PageEditor,
    private val renderingStartTime: Long
) : Runnable {

    override fun run() {
        // Runs before the try block, so its exceptions are not caught here.
        editor.persistCurrentPage()
        try {
            val isJustVoiceRecording = editor.isJustVoiceRecording()

            if (isJustVoiceRecording) {
                editor.card?.let { card ->
                    card.message_visual_type = "recording"
                    card.message_visual_url = null
                    card.should_message_visual_loop = false

                    editor.getMainDao()?.insertCard(card)

                    editor.navigateUp()
                }
            } else {
                if (editor.page == 0) {
                    val thumbnail =
                        editor.view!!.findViewById<PageEditorView>(R.id.page_render).renderThumbnail()
                    thumbnail?.run {
                        // The timestamp in the name gives each render its own file, and the path
                        // is stored before the bitmap is written.
                        val thumbnailFile = File(
                            editor.cardDir,
                            "Card${editor.cardId}_thumbnail_${System.currentTimeMillis()}.jpg"
                        )
                        editor.card?.cover_thumbnail = thumbnailFile.absolutePath
                        FileOutputStream(thumbnailFile).use { out ->
                            compress(
                                Bitmap.CompressFormat.JPEG,
                                BuildConfig.PAGE_EDITOR_RENDER_THUMBNAIL_QUALITY,
                                out
                            )
                            out.flush()
                        }
                    }
                }
                // A muted page loops its video; an unmuted one plays once.
                val shouldLoopVideo = editor.isPageCurrentlyMuted()
                if (editor.page == 0) {
                    editor.card?.should_cover_visual_loop = shouldLoopVideo
                } else {
                    editor.card?.should_message_visual_loop = shouldLoopVideo
                }

                // Non-image pages, and the message page with a voice recording, are rendered as video
                val isAnimated =
                    !editor.view!!.findViewById<PageEditorView>(R.id.page_render).isImage() || (editor.page == 1 && !editor.card?.message_voice_url.isNullOrBlank())

                // For example, page 1 with an image and a non-blank voice URL is still rendered as
                // video.
                val (type, url) = if (isAnimated) {
                    Pair(
                        "video",
                        editor.renderToAnimation()
                    )
                } else {
                    val bitmap =
                        editor.view!!.findViewById<PageEditorView>(R.id.page_render).renderFrame(0)
                    // If no frame can be rendered, the URL falls back to the stored cover
                    // thumbnail, which on page 0 is the file just written.
                    val url =
                        (bitmap?.let { editor.renderToImage(it) }) ?: editor.card?.cover_thumbnail
                    Pair("photo", url)
                }

                if (editor.page == 0) {
                    editor.card?.cover_visual_type = type
                    editor.card?.cover_visual_url = url
                } else {
                    editor.card?.message_visual_type = type
                    editor.card?.message_visual_url = url
                }

                // The card is saved only after all fields for this page are set, so one insert
                // stores them together.
                editor.card?.let { editor.getMainDao()?.insertCard(it) }

                // Leaving rendering mode and navigating up are posted together, so the editor
                // exits only after the save above.
                editor.view!!.findViewById<PageEditorView>(R.id.page_render)?.post {
                    editor.view!!.findViewById<PageEditorView>(R.id.page_render).setRenderingMode(false)
                    editor.navigateUp()
                }
            }
        } catch (e: Exception) {
            // The render view leaves rendering mode and the loading overlay is hidden, so the user
            // can keep editing.
            editor.view!!.findViewById<PageEditorView>(R.id.page_render)?.post {
                editor.view!!.findViewById<PageEditorView>(R.id.page_render).setRenderingMode(false)
                editor.view!!.findViewById<ConstraintLayout>(R.id.page_editor_loading).visibility =
                    View.GONE
            }
            Toast.makeText(editor.requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT)
                .show()
            Log.e("PAGE-EDITOR", "render failed: ${e.message}")
            editor.trackException("renderCardException", e)
        }
        // Seconds since rendering started, with four decimals: a start 2500 ms earlier logs
        // 2.5000.
        Log.i(
            "PAGE-EDITOR",
            String.format(
                "Rendering ended on %.4f",
                (System.currentTimeMillis() - renderingStartTime) / 1000f
            )
        )
    }
}
