/*
 * Hosts an editor for one page of a card, either the cover or the message, where the user places
 * photos, videos, GIFs, stickers, text, drawings, a background color and, on the message page, a
 * voice recording, and which can render the page to a JPEG or an MP4. onViewCreated builds the
 * tool buttons from the argument list and posts a card loader to bgThread, and buildPage then
 * fills page_render from the saved page model or from the card's single visual URL. Each tool
 * opens an overlay from the layout and ends by adding an object to page_render, setting
 * changesMade and refreshing the placeholder and voice button through updatePageEmptyAndAudioUI.
 * Done with pending changes calls render, which posts PageEditorRenderTask. renderToAnimation
 * encodes frames with FrameEncoder, posts its progress to loading_details and then mixes the voice
 * and video audio in with FFMPEGHandler. Back presses close the first open overlay in a fixed
 * order, and only then offer to discard changes.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf

import com.homesoft.encoder.AvcEncoderConfig
import com.homesoft.encoder.FrameEncoder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

import kotlin.collections.plus
import kotlin.io.copyTo
import kotlin.io.extension
import kotlin.io.nameWithoutExtension
import kotlin.ranges.step
import kotlin.ranges.coerceAtMost
import kotlin.text.isBlank

import kotlinx.android.synthetic.main.page_editor.*
import kotlinx.android.synthetic.main.page_editor.view.*

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.AudioMediaHandler
import galvetro.cardsnacks.utils.FFMPEGHandler
import galvetro.cardsnacks.utils.NamedTypeface
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.getVideoMetaDataDuration
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.utils.endTimedEvent
import galvetro.cardsnacks.utils.startTimedEvent
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.applyStrictShadow
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.videoeditor.VideoEditorView
import galvetro.cardsnacks.views.PageEditorFunctionButton

import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Registered as BackButtonAware so that back presses reach onBackPressed here, which returns true
 * every time.
 */
class PageEditor: BaseFragment(), MainActivity.BackButtonAware {

    override fun getLayoutId(): Int = R.layout.page_editor
    override fun getStatusBarType(): Int = 2

    companion object {

        const val TAG = "PAGE-EDITOR"

        /**
         * Argument keys. Each one is read lazily below, so the arguments must be set before the
         * fields are first touched.
         */
        const val ARGS_TITLE = "title"
        const val ARGS_CARDID = "cardId"
        const val ARGS_PAGE = "page"
        const val ARGS_FUNCTIONS = "function"

        /**
         * Page index values compared against page. A missing page argument falls back to 0, which
         * is PAGE_COVER.
         */
        const val PAGE_COVER = 0
        const val PAGE_MESSAGE = 1

        /**
         * Tool codes for the ARGS_FUNCTIONS list. onViewCreated makes one button per code, and a
         * code it does not match gets no button.
         */
        const val FUNCTION_PHOTO_VIDEO = 0
        const val FUNCTION_ANIMATION = 1
        const val FUNCTION_TEXT = 2
        const val FUNCTION_VOICE = 3
        const val FUNCTION_PAINT = 4
        const val FUNCTION_DRAW = 5
        const val FUNCTION_STICKERS = 6

        /**
         * onActivityResult matches TAKE_PHOTO_REQUEST_ID itself. Every result, this one included,
         * is also handed to the storage helper first.
         */
        const val TAKE_PHOTO_REQUEST_ID = 4774
        const val SELECT_FROM_DEVICE_REQUEST_ID = 5885
        const val RECORD_VOICE = 8558

    }

    /**
     * Used when the arguments carry no function list. The order of this list is the left-to-right
     * order of the tool buttons.
     */
    private val defaultFunctions = arrayListOf(
        FUNCTION_PHOTO_VIDEO,
        FUNCTION_ANIMATION,
        FUNCTION_TEXT,
        FUNCTION_VOICE,
        FUNCTION_PAINT,
        FUNCTION_DRAW,
        FUNCTION_STICKERS
    )

    /**
     * Null until PageEditorCardLoader supplies it. While it is null, the voice checks treat the
     * page as having no recording and persistCurrentPage stores nothing.
     */
    internal var card: Card? = null
    /**
     * Holds the camera output file from takePhoto until onActivityResult copies it into cardDir.
     * It is cleared afterwards so a later result cannot reuse it.
     */
    private var photoFile: File? = null

    /**
     * Built on first use and kept for the fragment's lifetime. It plays only the card's voice
     * message, which initVoicePlayer loads.
     */
    private val voiceMessageMediaHandler by lazy {
        AudioMediaHandler(this, bundleOf("dont_resume_after_onresume" to true))
    }

    private val title by lazy { arguments?.getString(ARGS_TITLE) }
    /**
     * getInt falls back to 0 when the key is absent, so this is null only when there are no
     * arguments at all.
     */
    internal val cardId by lazy { arguments?.getInt(ARGS_CARDID) }
    internal val page by lazy { arguments?.getInt(ARGS_PAGE) ?: 0 }
    private val functions by lazy { arguments?.getIntegerArrayList(ARGS_FUNCTIONS) ?: defaultFunctions }
    /**
     * Prefix for every analytics event from this screen. For example, page 1 gives
     * "CE_Message_ViewDidLoad".
     */
    internal val eventBaseName by lazy { if (page == 0) "CE_Cover_" else "CE_Message_" }

    internal var isDrawing = false
    internal var selectedColor: Int = Color.BLACK
    /**
     * Set by every edit path. It decides whether done renders or simply leaves, and whether
     * leaving asks for confirmation.
     */
    internal var changesMade = false

    /**
     * Per-card, per-page folder under the internal files dir, for example pageEditor_7_1. It is
     * created the first time it is read, so callers can write into it at once.
     */
    internal val cardDir by lazy {
        "${context?.filesDir?.absolutePath}/pageEditor_${cardId}_$page".also {
            if (!File(it).exists()) {
                File(it).mkdirs()
            }
        }
    }

    /**
     * Each helper is built once by its initializer object, on first use. The show methods below
     * reuse the same instance and reset it before each display.
     */
    private val storageAccessFrameworkHelper by lazy(PageEditorStorageHelperLambda(this))
    private val backgroundColorPickerDialog by lazy(BackgroundColorPickerDialogFactory(this))
    private val drawingToolboxDialog by lazy(DrawingToolboxDialogFactory(this))

    private val cameraDialog by lazy(CameraViewFactory(this))
    private val voiceRecorderDialog by lazy(PageEditorVoiceRecorderLambda(this))
    private val webSearchDialogDialog by lazy(PageEditorWebSearchLambda(this))
    private val stickersView by lazy(PageEditorStickersViewFactory(this))
    internal val permissionHelper by lazy(PageEditorPermissionHelperFactory(this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The onboarding check runs on bgThread, off the UI thread. If bgThread is null, the check
        // is skipped.
        trackEvent(eventBaseName + "ViewDidLoad")
        bgThread?.post(PageEditorOnboardingCheck(this))

        voice_play_button.applyStrictShadow(4f)
        // The voice button stays hidden until updatePageEmptyAndAudioUI finds a recording.
        voice_play_button.visibility = View.GONE
        voice_play_button.onClick { toggleVoicePlaying() }

        setupAndroidUI(this, navbarBackground, statusbarBackground)

        loading_details.visibility = View.GONE

        title?.let { editor_title.text = it }
        // The loading cover stays up until the card is loaded or, when the card is already
        // present, until the end of this method.
        page_editor_loading.visibility = View.VISIBLE

        back.onClick { exitPageEditor() }

        // Cleared first so that a recreated view does not end up with two sets of buttons.
        // Duplicate codes in the list still give duplicate buttons.
        functions_container.removeAllViews()
        functions.forEach { type ->
            when (type) {
                FUNCTION_PHOTO_VIDEO -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_camera)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.photos_and_videos
                                // Only this label may wrap onto two lines.
                                findViewById<AppCompatTextView>(R.id.text).maxLines = 2
                                onClick(handler = { onAddMediaTapped() })
                            })
                }
                FUNCTION_ANIMATION -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_origami)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.animations
                                onClick(handler = { onWebSearchTapped() })
                            })
                }
                FUNCTION_TEXT -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_text)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.text
                                onClick(handler = { onTextMessageTapped() })
                            })
                }
                FUNCTION_VOICE -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_mic)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.voice
                                onClick(handler = { onRecordVoiceTapped() })
                            })
                }
                FUNCTION_PAINT -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_paint_roller)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.background
                                onClick(handler = { onBackgroundColorTapped() })
                            })
                }
                FUNCTION_DRAW -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_pencil)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.draw
                                onClick(handler = PageEditorDrawToolboxAction(this@PageEditor))
                            })
                }
                FUNCTION_STICKERS -> {
                    functions_container.addView(PageEditorFunctionButton(requireContext())
                            .apply {
                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_theater_masks)
                                findViewById<AppCompatTextView>(R.id.text).textResource = R.string.stickers
                                onClick(handler = PageEditorStickersAction(this@PageEditor))
                            })
                }
            }
        }

        // Tapping a text object reopens the text dialog to edit it. Every other object type
        // ignores the edit tap.
        page_render.listener = object: PageEditorView.Listener {
            override fun onEditView(v: View) {
                if (v is PageEditorObjectText) {
                    showTextSetupDialog(v)
                }
            }

            override fun onChangesMade() {
                changesMade = true
                updatePageEmptyAndAudioUI()
            }

        }
        // The draw layer forwards its events to page_render.listener, so that listener must be
        // assigned above before drawing can begin. Otherwise the non-null assertion throws.
        page_render.drawLayer.listener = object: PageEditorDrawLayer.Listener {
            override fun undoToEmpty() = page_render.listener!!.onChangesMade()
            override fun startedToDraw() = page_render.listener!!.onChangesMade()
        }

        // With no edits there is nothing to save, so done leaves without rendering.
        done.onClick {
            if (changesMade) {
                render()
            } else {
                navigateUp()
            }
        }

        // When the view is recreated while the card is still held, no reload is posted. A null
        // cardId leaves the loading cover showing.
        cardId?.let {
            if (card == null) {
                bgThread?.post(PageEditorCardLoader(it, this))
            } else {
                page_editor_loading.visibility = View.GONE
            }
        }
    }

    /**
     * Render
     */
    private fun render() {

        // Shows a saving overlay and switches page_render into rendering mode, then hands the work
        // and its start time to PageEditorRenderTask on bgThread.
        Log.i(TAG, "Rendering started")
        val started = System.currentTimeMillis()

        page_editor_loading.visibility = View.VISIBLE
        loading_details.visibility = View.VISIBLE
        loading_details.textResource = R.string.saving_page

        page_render.setRenderingMode(true)
        bgThread?.post(PageEditorRenderTask(this, started))

    }

    /**
     * Encodes the page as an MP4 frame by frame and returns its path under filesDir. UI updates go
     * through post, so they run on loading_details' thread while this method runs elsewhere.
     */
    @Throws(IOException::class, InterruptedException::class)
    internal fun renderToAnimation(): String {

        loading_details
                .post(object : Runnable {
                    override fun run() {
                        loading_details.visibility = View.VISIBLE
                        loading_details.textResource = R.string.saving_page
                    }

                })

        // The page length is capped at PAGE_EDITOR_RENDER_MAX_LENGTH ms. The frame step is whole
        // milliseconds, so at 30 fps it is 33 ms, not 33.3.
        var maxDuration = page_render.getDuration().coerceAtMost(BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH).toLong()
        val frameInterval = 1000L / BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE

        val destPath = File(
            context?.filesDir,
            "Card${cardId}_${if (page == PAGE_COVER) "cover" else "message"}_${System.currentTimeMillis()}_render.mp4"
        ).absolutePath

        val encoderConfig = AvcEncoderConfig(destPath, page_render.width, page_render.height, BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE.toFloat(), BuildConfig.PAGE_EDITOR_RENDER_BITRATE.toInt())
        val encoder = FrameEncoder(encoderConfig)
        encoder.start()

        // Only the message page carries a voice recording.
        val audioPath = if (page == 1) card?.message_voice_url else null

        // Extra frames for the part of the voice message that is longer than the page
        var audioRepeat = 0
        if (audioPath != null) {
            val retriever = MediaMetadataRetriever()
            // The retriever is released in finally, even when reading the duration throws.
            val duration = try {
                retriever.setDataSource(audioPath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            } finally {
                retriever.release()
            }

            // Extra frames cover the voice beyond the page length. For a 5000 ms voice on a 3000
            // ms page at 30 fps, this gives 30 × 2.0 = 60.
            if (duration > maxDuration) {
                audioRepeat = (BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE * ((duration - maxDuration) / 1000f)).toInt()
            }
        }

        // A float, so the progress division below is not truncated. For a 3000 ms page at 30 fps
        // with 60 extra frames, it is 150.
        val expectedFramesCount = audioRepeat + BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE * (maxDuration / 1000f)
        var generated = 0

        // The range is inclusive. At 33 ms steps over 3000 ms it yields 0, 33, … 2970, which is 91
        // frames. A null bitmap is skipped but still counts toward progress.
        for (timeMs in 0..maxDuration step frameInterval) {
            val bitmap = page_render.renderFrame(timeMs)
            if (bitmap != null) {
                encoder.createFrame(bitmap)
            }

            generated++
            loading_details.post(object : Runnable {
                override fun run() {
                    loading_details.text = String.format(
                        getString(R.string.saving_page_percent),
                        (generated / expectedFramesCount * 100).toInt().coerceAtMost(100)
                    )
                }

            })
        }

        if (audioRepeat > 0) {
            var timeMs = 0L
            // Replays the page from time 0 while the voice goes on. The inclusive range runs
            // audioRepeat + 1 times, and only non-null frames count toward progress here.
            for (i in 0..audioRepeat) {
                val bitmap = page_render.renderFrame(timeMs)
                if (bitmap != null) {
                    encoder.createFrame(bitmap)

                    generated++
                    loading_details.post(object : Runnable {
                        override fun run() {
                            loading_details.text = String.format(
                                getString(R.string.saving_page_percent),
                                (generated / expectedFramesCount * 100).toInt().coerceAtMost(100)
                            )
                        }

                    })
                }
                timeMs += frameInterval

                // Wraps back to the start once past the page length, so the page loops under a
                // long voice. For example, with 3000 ms and 33 ms steps it goes 2970, then 3003,
                // then 0.
                if (timeMs > maxDuration) {
                    timeMs = 0L
                }
            }
        }

        // The encoder is released before FFMPEG reads the file, so the video track is complete
        // when audio is added.
        encoder.release()


        val audioPaths = arrayListOf<String>()
        if (audioPath != null && !audioPath.isBlank()) {
            audioPaths.add(audioPath)
        }

        // The audio of each page video is cut to its trimmed range and written beside the source
        // as <name>_audio.mp4. A from of 2500 ms becomes a start of 2.5 s.
        page_render.getVideos().forEach { video ->
            video.source?.let { source ->
                val sourceFile = File(source)
                val output = File(sourceFile.parent, sourceFile.nameWithoutExtension.plus("_audio.mp4"))
                FFMPEGHandler.extractAudio(
                    source,
                    output.absolutePath,
                    if (video.from > 0) video.from/1000f else null,
                    if (video.to != Long.MIN_VALUE) video.to/1000f else null
                )
                audioPaths.add(output.absolutePath)
            }
        }

        // When there is neither a voice nor a video with a source, the silent MP4 is returned as
        // it is.
        if (audioPaths.isNotEmpty()) {
            addAudioIfNecessary(destPath, audioPaths)
        }

        return destPath

    }

    /**
     * Writes the bitmap as a full-quality JPEG under filesDir, named like the MP4 render, and
     * returns its path. The stream is closed even when compress throws.
     */
    @Throws(IOException::class)
    internal fun renderToImage(frame: Bitmap): String {
        val renderedFile = File(
            context?.filesDir,
            "Card${cardId}_${if (page == PAGE_COVER) "cover" else "message"}_${System.currentTimeMillis()}_render.jpg"
        )

        val stream = FileOutputStream(renderedFile)
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
        } finally {
            stream.close()
        }

        return renderedFile.absolutePath
    }

    /**
     * Moves the silent render aside, mixes all tracks into one file and muxes it back under the
     * original path, so the caller's path stays valid. Both intermediate files are deleted
     * afterwards.
     */
    private fun addAudioIfNecessary(originalVideoPath: String, audioPaths: ArrayList<String>) {
        val original = File(originalVideoPath)
        // For Card7_cover_<t>_render.mp4, this gives Card7_cover_<t>_render_muted.mp4 and, below,
        // Card7_cover_<t>_render_audio.mp4.
        val muted = File(original.parent, original.nameWithoutExtension.plus("_muted.${original.extension}"))
        original.renameTo(muted)

        val audio = File(original.parent, original.nameWithoutExtension.plus("_audio.mp4"))

        FFMPEGHandler.mixAudio(audioPaths, audio.absolutePath)
        FFMPEGHandler.addAudio(
                muted.absolutePath,
                audio.absolutePath,
                originalVideoPath,
                BuildConfig.PAGE_EDITOR_RENDER_AUDIO_BITRATE.toInt(),
                BuildConfig.PAGE_EDITOR_RENDER_AUDIO_SAMPLERATE
        )

        muted.delete()
        audio.delete()
    }

    /**
     * A page with a voice recording is never reported muted. Without one, the answer is
     * page_render.shouldLoop(), or false when the view has no page_render.
     */
    internal fun isPageCurrentlyMuted(): Boolean {
        return if ((card?.message_voice_url == null || card?.message_voice_url.isNullOrBlank())) {
            requireView().page_render?.shouldLoop() ?: false
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Every result goes to the storage helper first, and the camera result is then handled
        // here.
        storageAccessFrameworkHelper.onActivityResult(requestCode, resultCode, resultData)

        // The check relies on the camera having written the file, not on resultCode. A cancelled
        // capture that left no file does nothing.
        if (requestCode == TAKE_PHOTO_REQUEST_ID && photoFile != null && photoFile!!.exists()) {
            var filePath: String? = null
            photoFile?.let {
                val copy = File(cardDir, it.name)
                // With overwrite false, the copy throws if cardDir already holds a file of that
                // name. The file in the external dir is removed only after a successful copy.
                it.copyTo(copy, overwrite = false)
                it.delete()
                filePath = copy.absolutePath
            }
            filePath?.let { addImage(it) }
            photoFile = null
        }
    }

    /**
     * Closes at most one overlay per press, checked in the order below. The editor is left only
     * when none is open.
     */
    override fun onBackPressed(): Boolean {
        when {
            requireView().background_color_bottom_dialog.isShowing -> {
                requireView().background_color_bottom_dialog?.hide()
            }
            // Closing the toolbox also stops the draw layer from taking touches.
            requireView().drawing_toolbox_bottom_dialog.isShowing -> {
                requireView().page_render.drawLayer.drawOnTouch = false
                isDrawing = false
                requireView().drawing_toolbox_bottom_dialog?.hide()
            }
            requireView().text_setup_dialog.isShowing -> {
                requireView().text_setup_dialog.hide()
                requireView().text_setup_dialog.closeKeyboard()
                // Restores the full-screen mode that showTextSetupDialog left.
                setFullScreen(true, navbarBackground, statusbarBackground, 2)
            }
            requireView().camera.isShowing -> {
                // The camera stays open while it is recording.
                if (cameraDialog?.isRecording() != true) {
                    requireView().camera?.hide()
                }
            }
            requireView().web_search.isShowing -> {
                requireView().web_search?.hide()
                webSearchDialogDialog?.reset()
            }
            requireView().voice_recorder.isShowing -> {
                trackEvent("Voice_TappedDismissView", bundleOf("isAndroidButton" to true))
                voiceRecorderDialog?.stop()
                requireView().voice_recorder?.hide()
            }
            requireView().video_editor.isShowing -> {
                hideVideoEditor()
            }
            requireView().stickers_bottom_dialog.isShowing -> {
                requireView().stickers_bottom_dialog?.hide()
                stickersView?.reset()
            }
            else -> {
                exitPageEditor()
            }
        }

        return true
    }

    /**
     * Unsaved edits need confirmation. Cancel keeps the user here, and only the discard button
     * navigates up.
     */
    private fun exitPageEditor() {
        if (changesMade) {
            context?.showDialog(
                null,
                R.string.warning,
                R.string.this_will_discard_changes,
                null,
                null,
                R.string.cancel,
                null,
                true,
                R.string.discard_changes,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        navigateUp()
                    }

                }
            )
        } else {
            navigateUp()
        }
    }

    /**
     * True for a message page whose only content is a voice recording.
     */
    internal fun isJustVoiceRecording(): Boolean = page == PAGE_MESSAGE
            && card?.message_voice_url != null
            && !card?.message_voice_url.isNullOrBlank()
            && requireView().page_render.isPageEmpty()

    /**
     * Photo
     */
    internal fun showFilePicker() = storageAccessFrameworkHelper.openFilePicker(
        StorageAccessFrameworkHelperConstants.IMAGE_MIMETYPES +
            StorageAccessFrameworkHelperConstants.GIF_MIMETYPES +
            StorageAccessFrameworkHelperConstants.VIDEO_MIMETYPES
    )

    /**
     * The camera content is reset before each display so that no earlier capture state shows.
     * Nothing happens when the layout lacks the camera overlay.
     */
    internal fun showCamera() {
        cameraDialog?.let {  camera ->
            requireView().camera?.let { cameraDialog ->
                camera.reset()
                cameraDialog.setContent(camera)
                cameraDialog.clickOutsideToDismiss = true
                cameraDialog.backdropDisplay = true
                cameraDialog.show()
            }
        }
    }

    internal fun showWebSearch() {
        webSearchDialogDialog?.let { web ->
            requireView().web_search?.let { webSearch ->
                web.reset()
                webSearch.setContent(web)
                webSearch.clickOutsideToDismiss = true
                webSearch.backdropDisplay = true
                webSearch.show()
                webSearch.trackEvent("Giphy_ViewDidLoad")
            }
        }
    }

    internal fun showStickersPicker() {
        stickersView?.let { stickers ->
            requireView().stickers_bottom_dialog?.let { stickersWindow ->
                stickers.reset()
                stickersWindow.setContent(stickers)
                stickersWindow.clickOutsideToDismiss = true
                stickersWindow.backdropDisplay = true
                stickersWindow.show()
            }
        }
    }

    /**
     * Each opening records into a new timestamped file from buildVoiceRecordingFile.
     */
    internal fun showVoiceRecording() {

        voiceRecorderDialog?.let {  recorder ->
            requireView().voice_recorder?.let {  recorderDialog ->
                recorder.reset(buildVoiceRecordingFile())
                recorderDialog.setContent(recorder)
                recorderDialog.clickOutsideToDismiss = true
                recorderDialog.backdropDisplay = true
                recorderDialog.show()

                recorderDialog.trackEvent("Voice_ViewDidLoad")
            }
        }

    }

    /**
     * The editor is built with the caller's listener and shown in the video_editor overlay. This
     * also removes the loading cover that the video import left showing.
     */
    internal fun showVideoEditor(
        path: String,
        listener: VideoEditorView.Listener? = null
    ) {
        context?.let { videoEditor ->
            VideoEditorView(
                    videoEditor,
                    path,
                    listener
            ).run {
                requireView().page_editor_loading.visibility = View.GONE

                requireView().video_editor?.let {
                    it.clickOutsideToDismiss = true
                    it.backdropDisplay = true
                    it.setContent(this)
                    it.show()
                }
            }
        }
    }

    /**
     * Expects the overlay content to be the VideoEditorView set by showVideoEditor, and releases
     * it before hiding.
     */
    internal fun hideVideoEditor() {
        (requireView().video_editor.getContent() as VideoEditorView).release()
        requireView().video_editor.hide()
    }

    private fun toggleVoicePlaying() {
        trackEvent(eventBaseName + "AudioControllerTapped")
        // Stopping rewinds the recording, so the next preview starts from the beginning.
        if (voiceMessageMediaHandler.isMediaPlaying()) {
            voiceMessageMediaHandler.pauseMedia()
            voice_play_button.setImageResource(R.drawable.ic_play_circle)
            voice_play_button.applyStrictShadow(4f)
            voiceMessageMediaHandler.rewind()
        } else {
            context?.let {
                showDialog(
                    null,
                    R.string.voice_recording_options,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    R.string.cancel,
                    null,
                    true,
                    arrayOf(
                        it.getString(R.string.preview_recording),
                        it.getString(R.string.remove_recording)
                    ),
                    DialogInterface.OnClickListener { _, pos ->
                        when (pos) {
                            // Index 0 is the preview entry, and index 1 is the remove entry.
                            0 -> {
                                voiceMessageMediaHandler.resumeMedia()
                                voice_play_button.setImageResource(R.drawable.ic_pause_circle)
                                voice_play_button.applyStrictShadow(4f)
                            }
                            1 -> {
                                // Removes the recording from the in-memory card only. It reaches
                                // storage when persistCurrentPage runs.
                                card?.message_voice_url = null
                                updatePageEmptyAndAudioUI()
                            }
                        }
                    }
                )
            }
        }
    }

    internal fun initVoicePlayer() {
        val voice = card?.message_voice_url

        if (voice != null && !voice.isNullOrBlank()) {
            // A blank URL releases the player, the same as no URL. A loaded player is released
            // first, since the handler loads nothing more once it holds a recording.
            voiceMessageMediaHandler.releaseMedia()
            context?.let { voiceMessageMediaHandler.loadMedia(voice, it, false, false) }
        } else {
            voiceMessageMediaHandler.releaseMedia()
        }

    }

    /**
     * The name carries the current time, so each recording gets its own file under filesDir.
     */
    private fun buildVoiceRecordingFile(): File {
        return File(context?.filesDir, "voiceMessage_${System.currentTimeMillis()}.mp3")
    }

    /**
     * Text editing
     */
    internal fun showTextSetupDialog(textObject: PageEditorObjectText? = null) {
        // A null textObject means a new text, and a non-null one is edited in place. Full-screen
        // mode is left while the dialog is up, and the dialog fills the height and ignores outside
        // taps.
        context?.let { context ->

            requireView().text_setup_dialog.let { textSetup ->
                setFullScreen(false, navbarBackground, statusbarBackground, 1)
                textSetup.setContent(TextSetupDialog(textObject, textSetupDialogListener, eventBaseName, context))
                textSetup.clickOutsideToDismiss = false
                textSetup.backdropDisplay = false
                textSetup.verticalMatchParent = true
                textSetup.show()
            }
        }
    }

    /**
     * Both outcomes close the keyboard, hide the dialog and restore full-screen mode 2. Only
     * confirm marks the page as changed.
     */
    private val textSetupDialogListener = object: TextSetupDialog.Listener {
        override fun onOptionsConfirmed(text: String?, color: Int, font: NamedTypeface?, alignment: Int, original: PageEditorObjectText?) {
            changesMade = true
            setFullScreen(true, navbarBackground, statusbarBackground, 2)
            requireView().text_setup_dialog.run { closeKeyboard() }
            requireView().text_setup_dialog.hide()

            if (original != null) {
                original.updateText(text, color, font, alignment)
            } else {
                // A new text object is attached to page_render before its text is set up.
                PageEditorObjectText(requireContext())
                        .run {
                            requireView().page_render.addView(this)
                            initText(text, color, font, alignment)
                        }
            }

            updatePageEmptyAndAudioUI()
        }

        override fun onCancel() {
            requireView().text_setup_dialog.run { closeKeyboard() }
            setFullScreen(true, navbarBackground, statusbarBackground, 2)
            requireView().text_setup_dialog.hide()
        }
    }

    /**
     * Background color and Drawing
     */
    internal fun showBackgroundColorPickerDialog() {
        backgroundColorPickerDialog?.let { color ->
            requireView().background_color_bottom_dialog.let { backgroundColorPicker ->
                backgroundColorPicker.setContent(color)
                backgroundColorPicker.clickOutsideToDismiss = true
                backgroundColorPicker.backdropDisplay = true
                backgroundColorPicker.show()
            }
        }
    }

    /**
     * Drawing mode is switched on before the toolbox shows and stays on until onBackPressed turns
     * it off. The toolbox listener gets both the toolbox and this fragment.
     */
    internal fun showDrawToolboxDialog() {
        isDrawing = true
        requireView().page_render.drawLayer.drawOnTouch = true
        drawingToolboxDialog?.let { drawToolbox ->
            requireView().drawing_toolbox_bottom_dialog.let { drawToolboxDialog ->
                drawToolboxDialog.setContent(drawToolbox)
                drawToolboxDialog.clickOutsideToDismiss = false
                drawToolboxDialog.backdropDisplay = false
                drawToolboxDialog.listener = PageEditorDrawToolboxListener(drawToolbox, this)
                drawToolboxDialog.show()
            }
        }
    }

    /**
     * Applies the color to the page and keeps it as selectedColor for later use.
     */
    internal fun changeBackgroundColor(color: Int) {
        page_render.setPageBackgroundColor(color)
        changesMade = true
        updatePageEmptyAndAudioUI()
        selectedColor = color
    }

    /**
     * Adding to view
     */
    internal fun addVideo(videoPath: String) {

        // Any failure to read the file, like metadata without a video track, counts as
        // unsupported.
        val isVideoSupported = try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoPath)
                val hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes"
                hasVideo
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            false
        }

        // Videos longer than 15.5 s go to the video editor. A null duration counts as 0 and is
        // added directly, so 20000 ms opens the editor and 15000 ms does not.
        if (isVideoSupported) {
            (getVideoMetaDataDuration(videoPath) ?: 0L).let { duration ->
                if (duration > 15500) {
                    editVideo(videoPath)
                } else {
                    context?.let { context ->
                        page_editor_loading.visibility = View.GONE

                        PageEditorObjectVideo(context)
                            .run {
                                requireView().page_render.addView(this)
                                initVideo(videoPath)

                                changesMade = true
                                updatePageEmptyAndAudioUI()

                                // The duration is reported in seconds, so 12000 ms is sent as
                                // 12.0.
                                this@PageEditor.trackEvent(eventBaseName + "VideoAdded", bundleOf("VideoDurationInSeconds" to duration / 1000f))
                            }

                    }
                }
            }
        } else {
            page_editor_loading.visibility = View.GONE
            requireActivity().toast(R.string.unsupported_video_format)
        }

    }

    /**
     * Images and stickers (below) both become PageEditorObjectImage, and only the path differs.
     */
    internal fun addImage(imagePath: String) {
        context?.let { context ->
            changesMade = true
            PageEditorObjectImage(context)
                .apply {
                    requireView().page_render.addView(this)
                    initImage(imagePath)
                    updatePageEmptyAndAudioUI()
                }
        }
    }

    internal fun addSticker(stickerPath: String) {
        context?.let { context ->
            changesMade = true
            PageEditorObjectImage(context)
                    .apply {
                        requireView().page_render.addView(this)
                        initImage(stickerPath)
                        updatePageEmptyAndAudioUI()
                    }
        }
    }

    internal fun addGif(imagePath: String) {
        context?.let { context ->
            changesMade = true
            PageEditorObjectGif(context)
                .apply {
                    requireView().page_render.addView(this)
                    initGif(imagePath)
                    updatePageEmptyAndAudioUI()
                }
        }
    }

    private fun editVideo(originalVideoPath: String) {
        // The task is posted to the overlay's queue so the editor is built on the UI thread.
        // Nothing is posted when the layout has no video_editor.
        requireView().video_editor?.post(ShowVideoEditorTask(this, originalVideoPath))
    }

    /**
     * The photo goes to a timestamped file in the app's external files dir, shared with the camera
     * app through the FileProvider. onActivityResult picks it up by TAKE_PHOTO_REQUEST_ID.
     */
    internal fun takePhoto() {
        context?.let { context ->
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Ensure that there's a camera activity to handle the intent
            if (cameraIntent.resolveActivity(context.packageManager) != null) {

                try {
                    // Create the File where the photo should go
                    photoFile = File(context.getExternalFilesDir(null), "photo_cardId_${cardId}_${System.currentTimeMillis()}.jpg")

                    // Continue only if the File was successfully created
                    photoFile?.also {
                        val photoURI: Uri = FileProvider.getUriForFile(
                            context,
                            "galvetro.cardsnacks.fileprovider",
                            it
                        )

                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        startActivityForResult(cameraIntent, TAKE_PHOTO_REQUEST_ID)

                    }
                } catch (e: Exception) {
                    context.toast("Error taking photo: ${e.message}")
                }

            } else {

                context.toast(R.string.no_camera_app_found)

            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runtime permission results exist only from API 23 on, so they are forwarded only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Voice message
     */
    internal fun updatePageEmptyAndAudioUI() {

        page_empty.textResource =
            if (page == PAGE_COVER) {
                R.string.empty_page_cover
            } else {
                R.string.empty_page_message
            }

        val pageEmpty = page_render.isPageEmpty()
        // The voice counts only on the message page and only with a non-empty URL.
        val hasVoice = page == PAGE_MESSAGE && card != null && card!!.message_voice_url != null && card!!.message_voice_url!!.isNotEmpty()

        if (!pageEmpty || hasVoice) {
            page_empty.visibility = View.GONE
        } else {
            page_empty.visibility = View.VISIBLE
        }

        if (hasVoice) {
            voice_play_button.visibility = View.VISIBLE

            val layoutParams = voice_play_button.layoutParams as FrameLayout.LayoutParams

            if (pageEmpty) {
                layoutParams.gravity = Gravity.CENTER
            } else {
                layoutParams.gravity = Gravity.BOTTOM or Gravity.END
            }

            voice_play_button.layoutParams = layoutParams

        } else {
            voice_play_button.visibility = View.GONE
        }
    }

    /**
     * A saved page model wins. Otherwise the card's single visual URL becomes a one-object page
     * covering the whole page at the origin.
     */
    internal fun buildPage(card: Card) {

        val pageModel = if (page == PAGE_COVER) card.coverPage else card.messagePage

        if (pageModel != null) {

            page_render.import_(pageModel)

        } else {

            var visualUrl = if (page == PAGE_COVER) card.cover_visual_url else card.message_visual_url
            if (visualUrl != null && !visualUrl.isBlank()) {

                val visualType = if (page == PAGE_COVER) card.cover_visual_type else card.message_visual_type
                val model = PageModel()

                // The type strings map as "gif" to GIF, "photo" to IMAGE and "video" to VIDEO. Any
                // other type leaves the model empty, and it is still imported.
                val objModel = when (visualType) {
                    "gif" -> PageObjectModel(PageObjectModelType.GIF)
                        .apply {
                            data = PageObjectModelDataSource(visualUrl)
                        }
                    "photo" -> PageObjectModel(PageObjectModelType.IMAGE)
                        .apply {
                            data = PageObjectModelDataSource(visualUrl)
                        }
                    "video" -> PageObjectModel(PageObjectModelType.VIDEO)
                        .apply {
                            data = PageObjectModelDataVideo(visualUrl)
                        }
                    else -> null
                }

                if (objModel != null) {
                    objModel.translationX = 0f
                    objModel.translationY = 0f
                    objModel.width = page_render.width
                    objModel.height = page_render.height

                    model.pageObjects = arrayListOf(objModel)
                }

                page_render.import_(model)

            }
        }

        // Runs in both branches, so the voice player and placeholder always match the loaded card.
        initVoicePlayer()
        updatePageEmptyAndAudioUI()

    }

    /**
     * Exports the canvas into the field for this page, then writes the whole card through the DAO.
     * With no card, nothing is stored.
     */
    internal fun persistCurrentPage() {

        if (page == PAGE_COVER) {
            card?.coverPage = page_render.export()
        } else {
            card?.messagePage = page_render.export()
        }

        card?.let {
            getMainDao()?.insertCard(it)
        }

    }

    override fun onResume() {
        super.onResume()

        // The page and the time-on-page event are resumed here and paused in onPause as a pair.
        page_render.onResume()
        startTimedEvent(eventBaseName.plus("timeSpentOnPage"))
    }

    override fun onPause() {
        super.onPause()

        page_render.onPause()
        endTimedEvent(eventBaseName.plus("timeSpentOnPage"))
    }

}
