package galvetro.cardsnacks.videoeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.toPx

/**
 * Custom view for trimming a video
 *
 * The user can select a section of the video by dragging the handles at the side of the view.
 * A maximum length factor can be set to guarantee that the selection is valid: the `start and stop (from and to)` position will be modified if necessary.
 *
 *
 * The selection can be retrieved as long as minFrom and maxTo `[0;1]` - both time and distance can be calculated with those parameters:
 * `selectedTime  = videoLength * (maxTo - minFrom)`, `selectedDistance = fullDistance * (maxTo - minFrom)`. Be aware that `0` represent the start of the video,
 * `1` the end of the video.
 */
class VideoTrimmerUI(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        /** Tag for logging  */
        private const val TAG = "VideoTrimmerUI"

        /** Hit box dimension in DP to start dragging the border  */
        private const val HITBOX_SIZE = 24f

        /** Minimal selection box width  */
        private const val MIN_SIZE = HITBOX_SIZE

        /** Signifies that no border is being moved  */
        private const val MOVE_MODE_NONE = -1
        /** Signifies that the left border is being moved  */
        private const val MOVE_MODE_FROM = 0
        /** Signifies that the right border is being moved  */
        private const val MOVE_MODE_TO = 1
        /** Signifies that both borders are being moved  */
        private const val MOVE_MODE_BOTH = 2
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Only registers a layout listener, because properties declared below this block are not
        // initialized yet when it runs.
        init()
    }

    /** Start position of the selection box (in pixels)  */
    private var from: Float = 0f

    /** End position of the selection box (in pixels)  */
    private var to: Float = 0f

    /** Maximum length for the selection  */
    private var maxLength: Float = 0f

    /** Paint and style buffer object  */
    private val paintBuffer1 = Paint()

    /** Dimension of half the hitbox  */
    private val halfHitBoxSize = HITBOX_SIZE.toPx(context.resources) / 2

    /** Minimum selection size in pixels  */
    private val minimumSelectableSize = MIN_SIZE.toPx(context.resources)

    /** xPosition (in pixels): used to determine distance dragged  */
    private var moveLastPosition = 0f

    /** Maximum factor applied to the view width restricting the selection  */
    var maxLengthFactor = -1f

    /** Defines if the from and to position were already calculated  */
    private var fromToInitialized = false

    /** Defines whether the view should be currently showing the playback indicator  */
    private var showPlaybackIndicator = true


    /** Current position of the playback indicator  */
    var playbackPosition = 0f
        set(value) {
            // Converts a factor in [0;1] into a pixel x inside the padding, so reading the
            // property returns pixels, not the value assigned. Example: paddingLeft 10, width 220,
            // paddingRight 10, value 0.5 gives 10 + 0.5 * 200 = 110.
            field = paddingLeft + (value * (width - paddingLeft - paddingRight))
            invalidate()
        }


    /** Current border being moved or [MOVE_MODE_NONE] if the user is not moving  */
    private var moveMode = MOVE_MODE_NONE

    /** Handler for all events of this UI [Listener]  */
    var listener: Listener? = null


    /** Stroke width for the horizontal selection border  */
    private val selectorStrokeWidth by lazy { 3f.toPx(context.resources).toFloat() }

    /** Width for a single vertical grabber  */
    private val grabberWidth by lazy { 16f.toPx(context.resources) }

    /** Width of the playback position indicator  */
    private val playbackIndicatorWidth by lazy { 3f.toPx(context.resources) }

    /** Primary theme color  */
    private val colorYellow by lazy { ContextCompat.getColor(context, R.color.cardsnacksYellow) }

    private val grabberIconWidth by lazy { 16f.toPx(context.resources).toInt() }
    private val grabberIconHeight by lazy { 48f.toPx(context.resources).toInt() }
    private val chevronRight by lazy {
        // create may return null. The icon is then skipped in onDraw.
        VectorDrawableCompat.create(context.resources, R.drawable.ic_chevron_plain, null)?.apply {
            setTint(ContextCompat.getColor(context, R.color.black))
            setBounds(0, 0, grabberIconWidth, grabberIconHeight)
        }?.toBitmap(grabberIconWidth, grabberIconHeight)
    }

    private val chevronLeft by lazy {
        VectorDrawableCompat.create(context.resources, R.drawable.ic_chevron_plain, null)?.apply {
            setTint(ContextCompat.getColor(context, R.color.black))
            setBounds(0, 0, grabberIconWidth, grabberIconHeight)
        }?.let {
            val matrix = Matrix()
            // One drawable serves both grabbers. The rotated copy points left, and createBitmap
            // shifts the rotated content back into the bitmap bounds.
            matrix.postRotate(180f)
            it.toBitmap(grabberIconWidth, grabberIconHeight)?.let { bitmap -> Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true) }
        }
    }

    /** Buffer for the fromTo selector factors  */
    private val fromToBuffer = arrayOf(0f, 0f)

    /**
     * Initializes the view
     */
    private fun init() {
        // A ViewGroup skips onDraw by default. Without this line the selection would never be
        // painted.
        setWillNotDraw(false)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Global layout fires on every layout pass. The flag keeps later passes from
                // resetting the user's selection to the full width.
                if (!fromToInitialized) {
                    fromToInitialized = true
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    from = paddingLeft.toFloat()
                    to = width.toFloat() - paddingRight
                    // Change from and to if the maxLengthFactor is not invalid (-1)
                    if (maxLengthFactor != -1f) {
                        // maxLengthFactor is read only here, so it must be set before the first
                        // layout. Example: padded width 1000 and factor 0.3 give maxLength 300,
                        // and the selection starts as [from; from + 300].
                        maxLength = maxLengthFactor * (to - from)
                        to = from + maxLength
                    } else {
                        maxLength = -1f
                    }
                    invalidate()
                }
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var handled = 0
        // Works on local copies so the clamping below can adjust candidate values, and the
        // comparison with the fields detects a real change.
        var from = this.from
        var to = this.to

        when (event?.action) {
            // Hide the playback indicator
            MotionEvent.ACTION_DOWN -> {
                // Hidden while dragging and shown again on ACTION_UP or ACTION_CANCEL.
                showPlaybackIndicator = false
                invalidate()
                moveLastPosition = event.x

                // Determine the border that the user is going to move
                moveMode = when {
                    // From is tested first, so the left border wins where the zones meet. The
                    // bounds are strict, so a touch exactly on a zone edge moves nothing.
                    event.x > this.from - halfHitBoxSize && event.x < this.from + halfHitBoxSize -> MOVE_MODE_FROM
                    event.x > this.to - halfHitBoxSize && event.x < this.to + halfHitBoxSize -> MOVE_MODE_TO
                    // With the minimum selection size (one full hitbox), this middle zone is empty
                    // and the box can only be resized.
                    event.x > this.from + halfHitBoxSize && event.x < this.to - halfHitBoxSize -> MOVE_MODE_BOTH
                    else -> MOVE_MODE_NONE
                }
                // Returning true for ACTION_DOWN is what lets this view receive the following MOVE
                // and UP events.
                handled = 1
            }
            // Show the playback indicator again and confirm the selection
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                showPlaybackIndicator = true
                invalidate()
                val fs = calculateFromToFactor()
                // Sent on every ACTION_UP, even when nothing was dragged or the touch hit no
                // border.
                listener?.onSelectionConfirmed(fs[0], fs[1])
                handled = 1
            }
            // Move the border and limit the size
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves left, hence the subtraction below.
                val distance = moveLastPosition - event.x
                moveLastPosition = event.x
                when (moveMode) {
                    MOVE_MODE_FROM -> from -= distance
                    MOVE_MODE_TO -> to -= distance
                    // Move borders
                    MOVE_MODE_BOTH -> {
                        from -= distance
                        to -= distance
                    }
                    // Do nothing
                    MOVE_MODE_NONE -> {}
                }
                handled = 1
            }
        }
        when (moveMode) {
            MOVE_MODE_FROM -> {
                // Limit the from to the view size: (minimal size 24dp away from the end the selector)
                if (from < paddingLeft) {
                    from = paddingLeft.toFloat()
                } else if (from > to - minimumSelectableSize) {
                    from = to - minimumSelectableSize
                }
            }
            MOVE_MODE_TO -> {
                // Limit the to to the view size (minimal size 24dp away from start of the selector)
                if (to > width - paddingRight) {
                    to = width.toFloat() - paddingRight
                } else if (to < from + minimumSelectableSize) {
                    to = from + minimumSelectableSize
                }
            }
            MOVE_MODE_BOTH -> {
                // Move the selector box back in range in case it was touched
                val selectableSize = this.to - this.from
                if (from < paddingLeft) {
                    from = paddingLeft.toFloat()
                    to = from + selectableSize
                } else if (to > width - paddingRight) {
                    to = width.toFloat() - paddingRight
                    from = to - selectableSize
                }
            }
        }
        if (from != this.from || to != this.to) {
            // Check if the selection is not exceeding the max length
            if (maxLength != -1f && to - from > maxLength) {
                when (moveMode) {
                    MOVE_MODE_FROM -> to = (from + maxLength).coerceAtMost(width.toFloat() - paddingRight)
                    MOVE_MODE_TO -> from = (to - maxLength).coerceAtLeast(paddingLeft.toFloat())
                }
            }
            this.from = from
            this.to = to
            invalidate()
            sendOnSelectionEvent()
        }
        return if (handled == 0) {
            super.onTouchEvent(event)
        } else true
    }

    /**
     * Calculates the from and to selection factors and returns them
     */
    private fun calculateFromToFactor(): Array<Float> {
        // Factors are relative to the padded width. Example: paddingLeft 10, width 220,
        // paddingRight 10, from 60 gives 50 / 200 = 0.25. Float division gives NaN or Infinity if
        // the padding fills the width.
        val totalWidth: Float = (width - paddingRight - paddingLeft).toFloat()
        val fromNormalized: Float = from - paddingLeft.toFloat()
        val toNormalized: Float = to - paddingLeft.toFloat()
        fromToBuffer[0] = fromNormalized / totalWidth
        fromToBuffer[1] = toNormalized / totalWidth
        // Always the same array, overwritten on each call, so read the values before the next
        // call.
        return fromToBuffer
    }

    /**
     * Invokes the [Listener.onSelection] function with the from and to selection factors
     */
    private fun sendOnSelectionEvent() {
        val fs = calculateFromToFactor()
        listener?.onSelection(fs[0], fs[1])
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_OVER)

        // Draw playback indicator
        if (showPlaybackIndicator) {
            paintBuffer1.color = Color.WHITE
            paintBuffer1.style = Paint.Style.FILL
            canvas?.drawRect(playbackPosition, paddingTop.toFloat(), playbackPosition + playbackIndicatorWidth, height.toFloat() - paddingBottom, paintBuffer1)
        }

        // Draw trimmer view UI
        paintBuffer1.color = Color.argb(128, 255, 255, 255)
        paintBuffer1.style = Paint.Style.FILL

        // Draw left side
        canvas?.drawRect(paddingLeft.toFloat(), paddingTop + selectorStrokeWidth, from - 1, height.toFloat() - paddingBottom - selectorStrokeWidth, paintBuffer1)

        // Right side
        canvas?.drawRect(to + 1, paddingTop + selectorStrokeWidth, width.toFloat() - paddingRight, height.toFloat() - paddingBottom - selectorStrokeWidth, paintBuffer1)

        // Border
        paintBuffer1.color = colorYellow
        paintBuffer1.style = Paint.Style.FILL

        // Borders
        canvas?.drawRect(from, paddingTop.toFloat(), to, paddingTop + selectorStrokeWidth, paintBuffer1)
        canvas?.drawRect(from, height.toFloat() - paddingBottom - selectorStrokeWidth, to, height.toFloat() - paddingBottom, paintBuffer1)

        // Grabbers
        canvas?.drawRect(from - grabberWidth, paddingTop.toFloat(), from, height.toFloat() - paddingBottom, paintBuffer1)
        canvas?.drawRect(to, paddingTop.toFloat(), to + grabberWidth, height.toFloat() - paddingBottom, paintBuffer1)

        // Draw icons
        val chevronRightBitmap = chevronRight
        if (chevronRightBitmap != null) {
            // Centers the chevron on the grabber horizontally and on the padded height vertically.
            canvas?.drawBitmap(chevronRightBitmap, (to + grabberWidth / 2 - chevronRightBitmap.width / 2), paddingTop + ((height.toFloat() - paddingBottom - paddingTop) / 2 - chevronRightBitmap.height / 2), paintBuffer1)
        }

        val chevronLeftBitmap = chevronLeft
        if (chevronLeftBitmap != null) {
            canvas?.drawBitmap(chevronLeftBitmap, (from - grabberWidth / 2 - chevronLeftBitmap.width / 2), paddingTop + ((height.toFloat() - paddingBottom - paddingTop) / 2 - chevronLeftBitmap.height / 2), paintBuffer1)
        }
    }

    /**
     * onSelection fires on every changed move event, including clamped ones. onSelectionConfirmed
     * fires on release.
     */
    interface Listener {
        /**
         * Called whenever the user changes the from/to parameters.
         * This event gets broadcasted even if the changes were done by internal UI reaction.
         *
         * @param from Start factor
         * @param to   End factor
         */
        fun onSelection(from: Float, to: Float)

        /**
         * Called whenever the user confirms their selection
         */
        fun onSelectionConfirmed(from: Float, to: Float)
    }
}
