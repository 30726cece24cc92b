/*
 * Draws a strip of fourteen fixed colors along the horizontal or vertical axis and lets the user
 * pick one by touch or from code. Touches and selectColor both set the selected index, recolor the
 * indicator and helper paints, and store a pixel position along the axis. onDraw then paints the
 * cells, a pill-shaped indicator at that position and, while a finger is down, an oval helper
 * beside it. Orientation is read once from the layout attributes, and the listener hears about
 * each touch's color.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.toPx

class ColorPickerDiscreteView : View {

    companion object {
        /**
         * Orientation attribute value for a horizontal strip; any other value falls into the
         * vertical branches.
         */
        const val ORIENTATION_HORIZONTAL = 0
    }

    interface Listener{
        fun onColorPicked(color: Int)
    }

    var listener: Listener? = null

    /**
     * Length of the indicator along the strip's axis, in the units toPx returns.
     */
    private val selectedColorIndicatorSize: Int by lazy { 10f.toPx(context.resources) }
    private val helperHeight: Int by lazy { 20f.toPx(context.resources) }
    private val helperWidth: Int by lazy { 20f.toPx(context.resources) }
    private val helperMargin: Int by lazy { 8f.toPx(context.resources) }
    /**
     * Single rectangle reused by all three draw methods; each sets it fully before drawing, so
     * onDraw allocates no RectF.
     */
    private val rectangle = RectF()
    /**
     * Stays 0 (horizontal) unless liftOrientationFromAttribs reads another value.
     */
    private var orientation = 0

    private val colors = arrayOf(
            Color.BLACK,
            Color.WHITE,
            Color.rgb(255, 32, 0),
            Color.rgb(255, 160, 64),
            Color.YELLOW,
            Color.rgb(192, 255, 64),
            Color.rgb(0, 160, 0),
            Color.rgb(0, 192, 255),
            Color.rgb(32, 128, 255),
            Color.rgb(0, 64, 192),
            Color.rgb(128, 64, 255),
            Color.rgb(255, 128, 255),
            Color.rgb(255, 96, 128),
            Color.rgb(255, 32, 192)
    )

    /**
     * One fill paint per color, in the same order, so paints[i] matches colors[i] and
     * positions[i].
     */
    private val paints by lazy {
        colors.map { color ->
            Paint().apply {
                this.color = color
                style = Paint.Style.FILL
            }
        }
    }

    private var showHelper = false
    /**
     * Takes the color at selectedColorIndex when first used; after that only selectColor and
     * onTouchEvent change it.
     */
    private val helperPaint: Paint by lazy {
        Paint().apply {
            color = colors[selectedColorIndex]
            style = Paint.Style.FILL
        }
    }
    private val helperPaintStroke: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            strokeWidth = 2f.toPx(context.resources).toFloat()
            style = Paint.Style.STROKE
        }
    }

    private val selectedColorIndicatorPaint: Paint by lazy {
        Paint().apply {
            color = colors[selectedColorIndex]
            style = Paint.Style.FILL
        }
    }
    private val selectedColorIndicatorPaintStroke: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            strokeWidth = 2f.toPx(context.resources).toFloat()
            style = Paint.Style.STROKE
        }
    }

    /**
     * Pixel coordinate along the strip's axis where the indicator is centered and the helper is
     * anchored.
     */
    private var touchPosition = 0f

    /**
     * Start of each cell as a fraction of the padded extent, i / 14: 0, 0.0714, 0.1429 and so on
     * up to 0.9286.
     */
    private val positions by lazy {
        val size = colors.size
        ArrayList<Float>().also {
            if(size == 0){
                it.add(0f)
            }else {
                for (i in 0 until size) {
                    it.add(1f / colors.size * i)
                }
            }
        }
    }
    /**
     * Index into colors of the current pick; starts at black.
     */
    private var selectedColorIndex = 0

    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
        listener?.onColorPicked(colors[0])
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
        attrs?.let {
            liftOrientationFromAttribs(it)
        }
        listener?.onColorPicked(colors[0])
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
        attrs?.let {
            liftOrientationFromAttribs(it,defStyleAttr)
        }
        listener?.onColorPicked(colors[0])
    }

    fun selectColor(color: Int?) {
        // The index, both paints and the indicator position follow the chosen color; an unknown
        // color keeps the current selection.
        val index = colors.indexOf(colors.firstOrNull { it == color })
        // A null color also gives -1 here. No listener call is made on this path, unlike a touch.
        if (index < 0) return
        selectedColorIndex = index
        helperPaint.color = colors[index]
        selectedColorIndicatorPaint.color = colors[index]
        // Padded length along the axis. Before layout, width and height are 0, so the position
        // falls back to the leading padding.
        val extent = if(orientation == ORIENTATION_HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
        // Snaps to the middle of the cell: index 2 with a 700 px extent gives padding + (2/14 +
        // 0.5/14) * 700 = padding + 125.
        touchPosition = (if(orientation == ORIENTATION_HORIZONTAL) paddingLeft else paddingTop) + (positions[index] + 0.5f / colors.size) * extent
        invalidate()
    }

    private fun liftOrientationFromAttribs(attrs: AttributeSet,defStyleAttr: Int = 0) {
        orientation = if (context != null) {
            context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.ColorPickerDiscreteView,
                    defStyleAttr,
                    0
            ).run {
                // Reads the first attribute of the styleable with 0 as default. Any exception also
                // yields 0, and recycle in finally releases the TypedArray whether or not the read
                // succeeded.
                try {
                    getInteger(0, 0)
                }catch (e: Exception){
                    0
                }finally {
                    recycle()
                }
            }
        } else 0
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // Each cell is extent * positions[1], i.e. extent / 14, so 50 px for a 700 px extent.
            val cellSize = if (positions.isNotEmpty()) {
                (if(orientation == ORIENTATION_HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom) * positions[1]
            } else (if(orientation == ORIENTATION_HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom).toFloat()
            // Drawing order sets the stacking: cells first, then the indicator over them, then the
            // helper on top.
            drawColors(it, cellSize)
            drawSelectedColorIndicator(it)
            if (showHelper) drawHelper(it)
        }
    }

    private fun drawHelper(canvas: Canvas) {
        val rectBorder = 2f.toPx(context.resources).toFloat()
        // The helper sits before the touch point by helperMargin and is clamped inside the view
        // with a rectBorder inset. With toPx giving 20 for width, 8 for margin and 2 for border,
        // touchPosition 100 gives an oval from 72 to 90. At 10, the left clamps to 2 and the right
        // to 22.
        if(orientation == ORIENTATION_HORIZONTAL) {
            rectangle.set(
                    (touchPosition - helperMargin - helperWidth).coerceAtLeast(rectBorder).coerceAtMost(width - helperWidth - rectBorder),
                    rectBorder,
                    (touchPosition - helperMargin - rectBorder).coerceAtLeast(helperWidth + rectBorder).coerceAtMost(width - rectBorder),
                    helperHeight - rectBorder
            )
        }else{
            // Vertical: the oval hugs the right edge and sits above the touch point, clamped the
            // same way along y.
            rectangle.set(
                    width - helperWidth + rectBorder,
                    (touchPosition - helperMargin - helperHeight).coerceAtLeast(rectBorder).coerceAtMost(height - helperHeight - rectBorder),
                    width - rectBorder,
                    (touchPosition - helperMargin).coerceAtLeast(helperHeight + rectBorder).coerceAtMost(height - rectBorder)
            )
        }
        // Fill first, then the white stroke over it, so the outline stays visible on any color.
        canvas.drawOval(rectangle, helperPaint)
        canvas.drawOval(rectangle, helperPaintStroke)
    }

    private fun drawSelectedColorIndicator(canvas: Canvas) {
        // A band selectedColorIndicatorSize long, centered on touchPosition and spanning the whole
        // cross axis. The clamps keep it inside the padding, so at touchPosition equal to
        // paddingLeft it runs from paddingLeft to paddingLeft + size instead of sticking out.
        if(orientation == ORIENTATION_HORIZONTAL) {
            rectangle.set(
                    (touchPosition - selectedColorIndicatorSize / 2f).coerceAtLeast(paddingLeft.toFloat()).coerceAtMost((width - selectedColorIndicatorSize - paddingRight).toFloat()),
                    0f,
                    (touchPosition + selectedColorIndicatorSize / 2f).coerceAtLeast(paddingLeft.toFloat() + selectedColorIndicatorSize).coerceAtMost((width - paddingRight).toFloat()),
                    height.toFloat()
            )
        }else{
            rectangle.set(
                    0f,
                    (touchPosition - selectedColorIndicatorSize / 2f).coerceAtLeast(paddingTop.toFloat()).coerceAtMost((height - selectedColorIndicatorSize - paddingBottom).toFloat()),
                    width.toFloat(),
                    (touchPosition + selectedColorIndicatorSize / 2f).coerceAtLeast(paddingTop.toFloat() + selectedColorIndicatorSize).coerceAtMost((height - paddingBottom).toFloat())
            )
        }
        // Corner radius is half the rectangle height in both orientations; fill then white stroke,
        // as with the helper.
        canvas.drawRoundRect(rectangle, rectangle.height() / 2f, rectangle.height() / 2f, selectedColorIndicatorPaint)
        canvas.drawRoundRect(rectangle, rectangle.height() / 2f, rectangle.height() / 2f, selectedColorIndicatorPaintStroke)
    }

    private fun drawColors(canvas: Canvas, colorSize: Float) {
        positions.forEachIndexed { index, pos ->
            val paint = paints[index]
            // Cell i starts at the leading padding plus positions[i] times this extent and runs
            // colorSize along the axis. The cross axis is inset by the padding on both sides.
            val paddingOffset = (if(orientation == ORIENTATION_HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom)
            if(orientation == ORIENTATION_HORIZONTAL) {
                rectangle.set(
                        paddingLeft + pos * paddingOffset,
                        paddingTop.toFloat(),
                        paddingLeft + pos * paddingOffset + colorSize,
                        (height - paddingBottom).toFloat()
                )
            }else{
                rectangle.set(
                        paddingLeft.toFloat(),
                        paddingTop + pos * paddingOffset,
                        (width - paddingRight).toFloat(),
                        paddingTop + pos * paddingOffset + colorSize

                )
            }
            canvas.drawRect(rectangle, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val paddingOffset = if(orientation == ORIENTATION_HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
        // Converts the touch to a fraction of the padded extent; a null event counts as coordinate
        // 0.
        val eventPosition = if(orientation == ORIENTATION_HORIZONTAL) ((event?.x ?: 0f) - paddingLeft).div(paddingOffset) else ((event?.y ?: 0f) - paddingTop).div(paddingOffset)
        // Ends as the last index whose start is at or below the fraction, i.e. the cell under the
        // finger. With extent 700 and no padding, x = 130 gives 0.186, which passes index 2
        // (0.143) but not 3 (0.214), so index 2 wins. Touches before the strip pick 0, and touches
        // past it pick 13.
        var closestIndex = 0
        positions.forEachIndexed { index, pos ->
            if (eventPosition >= pos)
                closestIndex = index
        }
        selectedColorIndex = closestIndex
        // Fires on every event of the gesture, so the listener may receive the same color many
        // times.
        listener?.onColorPicked(colors[closestIndex])
        helperPaint.color = colors[closestIndex]
        selectedColorIndicatorPaint.color = colors[closestIndex]
        // Unlike selectColor, the indicator follows the raw finger position clamped to 0 through
        // width (or height), not the cell's center.
        touchPosition = (if(orientation == ORIENTATION_HORIZONTAL) event?.x  else event?.y)?.coerceAtLeast(0f)?.coerceAtMost((if(orientation == ORIENTATION_HORIZONTAL) width else height).toFloat()) ?: 0f
        // The helper shows while the finger is down or moving and hides on any other action, such
        // as ACTION_UP.
        showHelper = event?.action == MotionEvent.ACTION_MOVE || event?.action == MotionEvent.ACTION_DOWN
        invalidate()
        // Returning true claims the gesture, so later move and up events keep arriving here.
        return true
    }
}
