/*
 * Shows a clipped, muted, looping video in a player for live editing and, for rendering, swaps the
 * player for an image view fed with bitmap frames that FFMPEGHandler dumps into a frame buffer
 * directory beside the source file. initVideo must run first: it sets source, from and to, starts
 * the player, optionally fits the view into its parent and then notifies the listener. A render
 * pass calls prepareForRender, then seekTo for each time. seekTo maps the time into the [from,to]
 * loop, extracts three seconds of frames when the wanted one is missing, and blocks until the
 * bitmap is shown. resume restores playback, frees the last bitmap and deletes the buffer.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.exoplayer2.ui.PlayerView

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.FFMPEGHandler
import galvetro.cardsnacks.utils.getVideoMetaDataDuration
import galvetro.cardsnacks.utils.getVideoMetaDataOrientation
import galvetro.cardsnacks.utils.getVideoResolution
import galvetro.cardsnacks.utils.initClippedVideoPlayer

class PageEditorObjectVideo: RelativeLayout, PageEditorObject {
    /**
     * Read from the player attached to the layout's PlayerView on each access.
     */
    override val duration: Long
        get() {
            val videoPlayer: PlayerView = findViewById(R.id.video_player)
            return videoPlayer.player.duration
        }

    companion object{
        /**
         * Must agree with FB_FILE_PATTERN: both use five zero-padded digits, so frame00015.bmp
         * parses back to 15.
         */
        private val FB_FILE_FRAME_REGEX = "frame(\\d{5})\\.bmp".toRegex()
        private const val FB_FILE_PATTERN = "frame%05d.bmp"
        private const val TAG = "PageEditorObjectVideo"

        fun newInstance(context: Context) = PageEditorObjectVideo(context)
    }
    override var listener: PageEditorObject.Listener? = null
    var source: String? = null
    var from: Long = 0L
    /**
     * Long.MIN_VALUE means no end was set; every reader then falls back to the video's full
     * duration.
     */
    var to: Long = Long.MIN_VALUE
    private var renderedFrame: Bitmap? = null

    /**
     * Computed once, on first read, from the source at that moment; for dir/clip.mp4 it is
     * dir/frameBuffer/clip.mp4/. If first read while source is null it stays null, and later
     * changes to source do not move it.
     */
    private val frameBufferDir: String? by lazy{
        source?.let {
            File(it).let {
                "${it.parent}/frameBuffer/${it.name}/"
            }
        }
    }
    /**
     * Handshake between seekTo on its calling thread and the work it posts to the UI thread:
     * cleared before the frame is set, set once the image view shows it.
     */
    internal val uiWorkDone = AtomicBoolean(false)

    constructor(context: Context): super(context)
    {
        inflate(context, R.layout.page_editor_object_video, this)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    {
        inflate(context, R.layout.page_editor_object_video, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    {
        inflate(context, R.layout.page_editor_object_video, this)
    }

    /*
    * Given a time range [from,to], translates a global time to a position on the timeline
    * */
    private fun timeToLoopedTime(time: Long): Long{
        // Throws ArithmeticException when to equals from, since the span is zero. Example:
        // from=1000, to=4000, time=7500 gives span 3000, 2 wraps and 2500. With no end set, the span
        // runs to the end of the video, when its duration can be read.
        val span = (if (to != Long.MIN_VALUE) to else source?.let { getVideoMetaDataDuration(it) } ?: to) - from
        val wraps = kotlin.math.floor((time / span).toDouble())
        return from + (time - wraps * span).toLong()
    }

    /*
    * Returns the frame for the given time, looped over the [from,to] range
    * */
    private fun getFrame(time: Long): Bitmap?{
        val loopedTime = timeToLoopedTime(time)
        Log.i(TAG, "Looking for frame at looped time $loopedTime")
        if (!isFrameAvailable(loopedTime)){
            //extract new frames
            Log.i(TAG, "Frame not found, extracting more frames")
            extractMoreFrames(loopedTime)
        }
        var frame: Bitmap? = null
        // Checked again after extraction, since extraction may return early or write no file for
        // this index.
        if (isFrameAvailable(loopedTime)){
            Log.i(TAG, "Got frame for looped time $loopedTime")
            val opts = BitmapFactory.Options()
            frame = BitmapFactory.decodeFile(getFrameAbsoluteFileName(loopedTime), opts)
        }else{
            Log.i(TAG, "No new frames available")
        }
        // Null means no frame; seekTo then leaves the previous image on screen.
        return frame
    }

    /*
    * Dumps the next N frames for rendering
    * */
    private fun extractMoreFrames(loopedTime: Long){
        Log.i(TAG, "Extracting new frames to FB")
        // Zero when there is no source, so with no end set the range ends at 0 and the early
        // return below fires.
        val videoTimelineEffectiveDuration = source?.let { getVideoMetaDataDuration(it) } ?: 0L
        val from = loopedTime
        val slice = 1000 * 3 // extract frames for the next 3s
        // Ends three seconds on, but not past the clip end. Example: loopedTime 2500 with to=4000
        // gives the range 2500..4000.
        val to = (from + slice).coerceAtMost(if (this.to != Long.MIN_VALUE) this.to else videoTimelineEffectiveDuration)
        // Skips extraction when less than one frame interval is left, for example under about 33
        // ms at 30 fps.
        if (!(from + 1000.0f / BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE < to)){
            return
        }
        source?.let{
            frameBufferDir?.let{
                File(it).apply{
                    // Clearing first means the buffer only ever holds the latest slice, so frames
                    // before it must be extracted again when seeked back to.
                    deleteRecursively()
                    mkdirs()
                    Log.i(TAG, "Extracting new frames to FB from $from to $to")
                    // Here it is the buffer directory path from the enclosing let, not the File
                    // receiver of apply.
                    FFMPEGHandler.dumpFramesToStorage(source!!, from, to, BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE, it)
                }
            }
        }
    }

    private fun isFrameAvailable(loopedTime: Long): Boolean{
        val frameIndex = kotlin.math.floor(loopedTime / 1000.0f * BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE).toInt()
        // The frame must be within the buffered range and its file must still be on disk.
        return getLastFrameIndexInBuffer() >= frameIndex && File(getFrameAbsoluteFileName(loopedTime)).exists()
    }

    private fun getLastFrameIndexInBuffer(): Int{
        return frameBufferDir?.let{
            if (File(it).exists()){
                // File compares by path, so with zero-padded names the greatest file has the
                // highest frame index. An absent or empty directory, or a name that does not
                // parse, gives -1.
                File(it).listFiles()?.max()?.let{
                    extractFrameIndexFromFileName(it.name)
                }
            }else{
                null
            }
        } ?: -1
    }

    /*
    * Returns the frame index encoded in the FB filename
    * */
    private fun extractFrameIndexFromFileName(filename: String): Int?{
        var result: Int? = null
        try{
            val NUM_GROUP = 1
            //Will extract something like 00004 from frame00004.bmp
            FB_FILE_FRAME_REGEX.find(filename)?.run{
                if (groupValues.size > NUM_GROUP) {
                    // Group 1 holds the digits and group 0 the whole match; any failure leaves the
                    // result null.
                    result = groupValues[NUM_GROUP].toInt()
                }
            }
        }catch (e: Exception){

        }
        return result
    }

    private fun getFrameAbsoluteFileName(loopedTime: Long): String{
        val index = kotlin.math.floor(loopedTime / 1000.0f * BuildConfig.PAGE_EDITOR_RENDER_FRAMERATE).toInt()
        // File numbers are the frame index itself. Example: 500 ms at 30 fps is index 15, read from
        // frame00015.bmp.
        return "${frameBufferDir}${String.format(FB_FILE_PATTERN, index)}"
    }

    /**
     * Times are in milliseconds. source, from and to are set here, before seekTo or the lazy
     * frameBufferDir read them.
     */
    fun initVideo(videoPath: String,
                  _from: Long = 0,
                  _to: Long = Long.MIN_VALUE,
                  autocenter: Boolean=true)
    {
        source = videoPath
        from = _from
        to = _to


        // from and to are scaled by 1000 for the player; the end sentinel is passed unscaled,
        // since multiplying Long.MIN_VALUE by 1000 would overflow.
        initClippedVideoPlayer(context, findViewById<PlayerView>(R.id.video_player),
            source!!,
            from * 1000,
            if (to != Long.MIN_VALUE) to * 1000 else to,
            mute = true,
            loop = true,
            autoPlay = true)
        //Hide the player's built-in controls
        findViewById<PlayerView>(R.id.video_player).useController = false

        // Needs the parent to be a View that has been laid out, or its width and height are zero
        // and so is the scale.
        if (autocenter){
            centerOnParent()
        }

        //Notify any listeners
        post{
            listener?.onObjectReady(this)
        }
    }

    private fun centerOnParent(){
        source?.let{
            // Leaves size and position untouched when orientation or resolution cannot be read.
            val videoRotation = getVideoMetaDataOrientation(it) ?: return@let
            val videoResolution = getVideoResolution(it) ?: return@let
            val containerWidth = (parent as View).width
            val containerHeight = (parent as View).height
            // Fits the displayed resolution (sides swapped for 90 and 270 degrees) into the container.
            // Example: 1920x1080 in a 1080x1920 parent gives 0.5625, so the view is 1080x607 and is
            // offset about 656 vertically.
            val displayedX = if (videoRotation == 0 || videoRotation == 180) videoResolution.x else videoResolution.y
            val displayedY = if (videoRotation == 0 || videoRotation == 180) videoResolution.y else videoResolution.x
            val scaleRatio = (containerWidth.toFloat() / displayedX).coerceAtMost(containerHeight.toFloat() / displayedY)
            val videoWidth: Float
            val videoHeight: Float
            if (videoRotation == 0 || videoRotation == 180){
                videoWidth = videoResolution.x * scaleRatio
                videoHeight = videoResolution.y * scaleRatio
            }else{
                videoWidth = videoResolution.y * scaleRatio
                videoHeight = videoResolution.x * scaleRatio
            }
            layoutParams.width = videoWidth.toInt()
            layoutParams.height = videoHeight.toInt()
            // Offsets the view by half the spare space on each axis, so it sits centred in the
            // parent.
            translationX = (containerWidth - videoWidth) / 2
            translationY = (containerHeight - videoHeight) / 2
        }
    }

    /**
     * Blocks until the frame is on screen, so it must be called off the UI thread: the loop below
     * waits for work posted there, which could not run while that thread sleeps. When no frame is
     * found it returns at once and the image view keeps its old bitmap.
     */
    fun seekTo(time: Long){
        Log.i(TAG, "Rendering frame for absolute time $time")
        uiWorkDone.set(false)
        val frame = getFrame(time)
        if (frame != null){
            // The old bitmap is kept until the view holds the new one, since recycling it while
            // still shown would leave the view drawing a freed bitmap.
            val previousFrame = renderedFrame
            renderedFrame = frame
            //Nested post() calls give the views time to render the frame before continuing
            findViewById<AppCompatImageView>(R.id.rendered_frame)?.post {
                findViewById<PlayerView>(R.id.video_player)?.post {
                    findViewById<AppCompatImageView>(R.id.rendered_frame).apply {
                        setImageDrawable(BitmapDrawable(this@PageEditorObjectVideo.context.resources, frame))
                        // The identity check keeps the bitmap just set from being recycled.
                        if (previousFrame != null && previousFrame !== frame && !previousFrame.isRecycled){
                            previousFrame.recycle()
                        }
                        uiWorkDone.set(true)
                    }
                }
            }
            // Polls every 10 ms until the posted block sets the flag.
            while(!uiWorkDone.get()){
                Thread.sleep(10)
            }
        }
    }

    /*
    * Stops the video and shows the rendered frame overlay
    * */
    fun prepareForRender(){
        // Pauses rather than releases the player, so resume can restart it.
        findViewById<PlayerView>(R.id.video_player)?.player?.playWhenReady = false
        findViewById<PlayerView>(R.id.video_player)?.visibility  = View.GONE
        findViewById<AppCompatImageView>(R.id.rendered_frame).visibility = View.VISIBLE
    }

    fun resume(){
        findViewById<PlayerView>(R.id.video_player)?.player?.playWhenReady = true
        findViewById<PlayerView>(R.id.video_player)?.visibility  = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.rendered_frame).visibility = View.GONE
        //Recycle  and discard rendered frame bitmap
        if (renderedFrame == null || !renderedFrame!!.isRecycled){
            renderedFrame?.recycle()
        }
        //Purge frame buffer
        frameBufferDir?.let{
            File(it).apply {
                if (exists()){
                    deleteRecursively()
                }
            }
        }
    }

    fun onPause(){
        // Unlike prepareForRender and resume, these only toggle playback and leave visibility
        // alone.
        findViewById<PlayerView>(R.id.video_player)?.player?.playWhenReady = false
    }

    fun onResume(){
        findViewById<PlayerView>(R.id.video_player)?.player?.playWhenReady = true
    }
}
