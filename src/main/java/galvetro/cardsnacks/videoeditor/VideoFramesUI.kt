/*
 * A RelativeLayout that draws a strip of video thumbnails sampled evenly across the video's
 * duration. Setting videoFilePath starts background work that reads the video's metadata, works
 * out how many tiles fit across the view, then extracts frames one by one into a shared list.
 * onDraw reads that list under the same lock and tiles whatever frames are ready, so the strip
 * fills in while extraction proceeds. release recycles the stored bitmaps.
 */
package galvetro.cardsnacks.videoeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout

import org.jetbrains.anko.doAsync
import kotlin.math.ceil

class VideoFramesUI : RelativeLayout {

    companion object {
        private const val TAG = "VideoFramesUI"
    }

    /**
     * Every assignment, null included, starts a new background update and then requests a redraw;
     * with null, updateBitmaps does nothing.
     */
    var videoFilePath: String? = null
        set(value) {
            field = value
            doAsync {
                updateBitmaps()
                postInvalidate()
            }
        }

    private val bitmapFrames = mutableListOf<Bitmap>()
    private val sourceRectangle = Rect()
    private val destinationRectangle = RectF()
    /**
     * Stays -1 until updateBitmaps computes it; onDraw draws nothing while it is not positive.
     */
    private var bitmapCount: Int = -1

    init {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?,
                defStyle: Int) :
            super(context, attrs, defStyle)

    fun init() {
        // ViewGroups skip onDraw by default; without this line the frames would never be painted.
        setWillNotDraw(false)
    }

    /**
     * Returns the nearest sync frame at or before the time, scaled only when both w and h are
     * positive, or null on any exception. Calls in this file pass no size, so frames keep the
     * video's resolution and are scaled at draw time.
     */
    private fun extractFrame(mh: MediaMetadataRetriever, time: Long, w: Int = -1, h: Int = -1): Bitmap? {
        // time is in milliseconds; the retriever expects microseconds
        val timeUs = time * 1000
        var bitmap: Bitmap?
        try {
            bitmap = mh.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC)
            if (w > 0 && h > 0) {
                val newBitmap = Bitmap.createScaledBitmap(bitmap!!, w, h, true)
                bitmap.recycle()
                bitmap = newBitmap
            }
            return bitmap
        } catch (e: Exception) {
            Log.e(TAG, "ERROR extracting frame at $time: ${e.message}")
            return null
        }
    }

    private fun updateBitmaps() {
        if (videoFilePath != null) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoFilePath)
                val videoLength = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                val orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
                // With rotation 0, a 1920x1080 video gives width 1080 and height 1920, so ratio is
                // about 1.78.
                val width =
                        if (orientation == 0 || orientation == 180)
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                        else
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()

                val height =
                        if (orientation == 0 || orientation == 180)
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                        else
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()

                val ratio = height.toFloat() / width
                val realBitmapWidth = (this.height * ratio).toInt()
                val realBitmapHeight = this.height

                // A view 100 high and 1000 wide gives tiles 177 wide, and ceil(1000 / 177) = 6
                // tiles.
                bitmapCount = ceil(this.width.toDouble() / realBitmapWidth).toInt()

                postInvalidate()

                // Old frames are recycled and cleared under the lock, so onDraw never iterates the
                // list while it changes.
                synchronized(bitmapFrames) {
                    for (oldBitmap in bitmapFrames)
                        oldBitmap.recycle()
                    bitmapFrames.clear()
                }

                for (i in 0 until bitmapCount) {
                    // A 60000 ms video with 6 tiles samples 0, 10000, and so on up to 50000 ms.
                    val bitmap = extractFrame(retriever, (videoLength.toFloat() / bitmapCount * i).toLong())
                    if (bitmap != null) synchronized(bitmapFrames) {
                        // The first stored frame fixes both rectangles, and every later frame is
                        // drawn with the same source size.
                        if (bitmapFrames.isEmpty()) {
                            sourceRectangle.set(0, 0, bitmap.width, bitmap.height)
                            destinationRectangle.set(0f, 0f, realBitmapWidth.toFloat(), realBitmapHeight.toFloat())
                        }

                        bitmapFrames.add(bitmap)
                        postInvalidate()
                        Log.i(TAG, "Frame extracted!!")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "ERROR getting frames: ${e.message}")
            } finally {
                retriever.release()
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (bitmapCount > 0) synchronized(bitmapFrames) {
            for (i in 0 until bitmapCount) {
                val width = destinationRectangle.width()
                // Slot i starts at i times the view width divided by the count, minus one pixel.
                // Frames are matched to slots by list position, so a failed extraction shifts
                // later frames left.
                destinationRectangle.left = this.width
                        .toFloat() / bitmapCount * i - 1
                destinationRectangle.right = destinationRectangle.left + width

                if (bitmapFrames.size > i) {
                    val bitmap = bitmapFrames[i]
                    if (!bitmap.isRecycled) {
                        canvas?.drawBitmap(bitmap, sourceRectangle, destinationRectangle, null)
                    }
                }
            }
        }
    }

    /**
     * Runs without the lock and keeps the list entries; onDraw skips them through its isRecycled
     * check.
     */
    fun release() {
        for (i in bitmapFrames.indices) {
            bitmapFrames[i].recycle()
        }
    }
}
