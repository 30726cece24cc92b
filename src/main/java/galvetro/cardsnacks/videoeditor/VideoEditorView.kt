/*
 * Plays a local video file with ExoPlayer and lets the user pick a time range on a trimmer bar,
 * then reports that range in milliseconds to a Listener. The init block inflates the layout,
 * prepares the player, reads the file's duration and size, and wires the trimmer callbacks.
 * seekRestrictionFrom and seekRestrictionTo are shared state: the trimmer's confirmation writes
 * them, a 16 ms polling runnable keeps playback inside them, and runVideoEditing reads them.
 * release() must be called to end the polling loop and free the player.
 */
package galvetro.cardsnacks.videoeditor

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setupAndroidUI
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File
import kotlin.math.floor

class VideoEditorView(

    context: Context,
    private val inputFilePath: String,
    private val listener: Listener? = null

) : RelativeLayout(context) {

    companion object {
        const val ONE_MINUTE = 1000 * 60
        const val ONE_MEGABYTE = 1024 * 1024
    }

    /**
     * Bounds of the selected range in milliseconds of the source video, set in initVideoTrimmer
     * and onSelectionConfirmed and possibly shortened in runVideoEditing.
     */
    private var seekRestrictionFrom = 0L
    private var seekRestrictionTo = 0L

    /**
     * Created on first access, which happens in initVideoPlayer.
     */
    private val videoPlayer by lazy {
        ExoPlayerFactory.newSimpleInstance(
            DefaultRenderersFactory(context),
            DefaultTrackSelector(),
            DefaultLoadControl()
        )
    }

    private val mediaSource by lazy {
        ExtractorMediaSource.Factory(FileDataSourceFactory())
            .setExtractorsFactory(DefaultExtractorsFactory())
            .createMediaSource(Uri.fromFile(File(inputFilePath)))
    }

    private var seekRestrictionRunning = true
    /**
     * While playing, mirrors the position onto the trimmer as a fraction of the duration and
     * enforces the range: before the start it jumps to the start, and past the end or at the end
     * of the stream it rewinds to the start, pauses and shows the play icon.
     */
    private val seekRestriction = object : Runnable {
        override fun run() {
            if (seekRestrictionRunning) {
                if (videoPlayer.playWhenReady) {
                    findViewById<VideoTrimmerUI>(R.id.video_trimmer).playbackPosition =
                        videoPlayer.currentPosition.toFloat() / videoPlayer.duration

                    if (videoPlayer.currentPosition < seekRestrictionFrom) {
                        videoPlayer.seekTo(seekRestrictionFrom)
                    } else if (videoPlayer.currentPosition > seekRestrictionTo ||
                        videoPlayer.playbackState == Player.STATE_ENDED) {
                        videoPlayer.seekTo(seekRestrictionFrom)
                        videoPlayer.playWhenReady = false
                        findViewById<ImageView>(R.id.play_button).visibility = VISIBLE
                        findViewById<ImageView>(R.id.pause_button).visibility = GONE
                    }
                }
                // Re-posts itself every frame (16 ms) while seekRestrictionRunning stays true;
                // release() ends it.
                findViewById<VideoFramesUI>(R.id.video_frames).postDelayed(this, 16)
            }
        }
    }

    init {
        // Must run before any findViewById call, since every view used below comes from this
        // layout.
        inflate(context, R.layout.video_editor, this)
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )

        initVideoPlayer()
        initVideoTrimmer()

        findViewById<View>(R.id.play_pause_button).onClick { togglePlayback() }
        findViewById<TextView>(R.id.back_button).onClick { listener?.onCancel() }
        findViewById<TextView>(R.id.ok_button).onClick { runVideoEditing() }
    }

    /**
     * Pauses playback and caps the range length; for example, if the maximum were 15000 ms, a
     * selection from 2000 to 20000 has length 18000 and ends up as 2000 to 16999.
     */
    private fun runVideoEditing() {
        findViewById<RelativeLayout>(R.id.loading).run {
            visibility = View.VISIBLE
            // consume clicks while the loading overlay is shown
            onClick { }
        }

        videoPlayer.playWhenReady = false
        val trimSize = seekRestrictionTo - seekRestrictionFrom
        if (trimSize > BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH)
            seekRestrictionTo = seekRestrictionFrom + BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH - 1

        listener?.onVideoTrimmedSuccessfully(
            from = seekRestrictionFrom, to = seekRestrictionTo
        )
    }

    private fun initVideoTrimmer() {
        // Duration and size are read once; trimmer fractions from 0 to 1 are turned into
        // milliseconds by multiplying by this duration.
        val file = File(inputFilePath)
        val originalFileSize = file.length()

        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, Uri.fromFile(file))
        val originalFileTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
        retriever.release()

        calculateLengthAndSize(0.0f, 1.0f, originalFileTime, originalFileSize)
        findViewById<VideoTrimmerUI>(R.id.video_trimmer).playbackPosition = 0.0f
        // maxLengthFactor is the share of the bar that a selection may span; for a 60000 ms video
        // and a 15000 ms maximum it is 0.25.
        findViewById<VideoTrimmerUI>(R.id.video_trimmer).maxLengthFactor =
            if (originalFileTime < BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH) -1.0f else //-1.0f means no max
            BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH / originalFileTime.toFloat()

        seekRestrictionFrom = 0
        // The initial range starts at 0 and covers the whole video or the maximum length,
        // whichever is shorter.
        seekRestrictionTo = minOf(originalFileTime, BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH)

        // Posting defers setting the path until a later pass of the UI thread's queue, after this
        // constructor has finished.
        findViewById<VideoFramesUI>(R.id.video_frames).post {
            findViewById<VideoFramesUI>(R.id.video_frames).videoFilePath = inputFilePath
        }

        findViewById<VideoTrimmerUI>(R.id.video_trimmer).run {
            listener = object : VideoTrimmerUI.Listener {
                // Called while the selection changes: only the labels and the cursor move, and the
                // playback range stays as it was until onSelectionConfirmed.
                override fun onSelection(from: Float, to: Float) {
                    calculateLengthAndSize(from, to, originalFileTime, originalFileSize)
                    findViewById<VideoTrimmerUI>(R.id.video_trimmer).playbackPosition = from
                }

                override fun onSelectionConfirmed(from: Float, to: Float) {
                    // For example, from 0.25 of a 40000 ms video gives 10000 ms.
                    seekRestrictionFrom = (from * originalFileTime).toLong()
                    seekRestrictionTo = (to * originalFileTime).toLong()

                    videoPlayer.seekTo(seekRestrictionFrom)
                    findViewById<VideoTrimmerUI>(R.id.video_trimmer).playbackPosition = from
                }
            }
        }
    }

    private fun togglePlayback() {
        // The icon shown is the action the next tap will perform.
        videoPlayer.playWhenReady = !videoPlayer.playWhenReady
        if (videoPlayer.playWhenReady) {
            findViewById<ImageView>(R.id.play_button).visibility = GONE
            findViewById<ImageView>(R.id.pause_button).visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.play_button).visibility = VISIBLE
            findViewById<ImageView>(R.id.pause_button).visibility = GONE
        }
    }

    private fun initVideoPlayer() {
        findViewById<PlayerView>(R.id.input_player).run {
            player = videoPlayer
        }
        videoPlayer.run {
            playWhenReady = false
            seekTo(0, 0)
            // Prepares with resetPosition true and resetState false; the post below starts the
            // range-enforcing loop.
            prepare(mediaSource, true, false)
        }
        findViewById<VideoTrimmerUI>(R.id.video_trimmer).post(seekRestriction)
    }

    private fun calculateLengthAndSize(
        from: Float,
        to: Float,
        videoLength: Long,
        imageSize: Long
    ) {
        // Size is estimated linearly from the selected fraction; a 10 MB file with 0.3 selected
        // shows about 3.0MB.
        val currentSizeSelected = imageSize * (to - from)
        val currentTimeSelected = videoLength * (to - from)

        var relativeTV = findViewById<TextView>(R.id.current_size_selection)
        if (currentSizeSelected > ONE_MEGABYTE) {
            relativeTV.text = "%.1fMB".format(currentSizeSelected / ONE_MEGABYTE.toFloat())
        } else {
            relativeTV.text = "%.1fKB".format(currentSizeSelected / 1024)
        }

        relativeTV = findViewById<TextView>(R.id.current_time_selection)
        // Above a minute the label is mm:ss, so 95000 ms gives 1 minute and 35 seconds, shown as
        // "01:35". Below a second it uses hundredths, so 450 ms gives "0.45s". Otherwise it shows
        // whole seconds, so 12500 ms gives "12s".
        if (currentTimeSelected > ONE_MINUTE) {

            val minutes = floor(currentTimeSelected.toDouble() / ONE_MINUTE).toInt()
            val seconds = floor((currentTimeSelected.toDouble() - ONE_MINUTE * minutes) / 1000).toInt()
            relativeTV.text = "%02d:%02d".format(minutes, seconds)

        } else if (currentTimeSelected < 1000) {
            relativeTV.text = "%.2fs".format((currentTimeSelected.toDouble() / 1000))

        } else {
            val seconds = floor(currentTimeSelected.toDouble() / 1000).toInt()
            relativeTV.text = "%ds".format(seconds)
        }
    }

    fun release() {
        // The loop stops at its next run because it no longer re-posts itself; the player cannot
        // be used after release.
        seekRestrictionRunning = false
        findViewById<VideoFramesUI?>(R.id.video_frames)?.release()
        videoPlayer.stop()
        videoPlayer.release()
    }

    /**
     * Callbacks for the host: onCancel from the back button, and onVideoTrimmedSuccessfully with
     * the final range from the ok button.
     */
    interface Listener {
        fun onCancel()
        fun onVideoTrimmedSuccessfully(from: Long, to: Long) // from and to in ms
    }
}
