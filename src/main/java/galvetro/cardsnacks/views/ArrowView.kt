/*
 * Draws a white arrow across the view: a straight shaft and a triangular head, in one of eight
 * directions set by an XML attribute. The direction is read once when the view is constructed.
 * Each size change recomputes the shaft endpoints, rebuilds the head at the tip and sets an angle.
 * onDraw applies that angle to the head only.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.toPx
import kotlin.math.PI
import kotlin.math.atan2

class ArrowView: View {
    /**
     * Created on first use. FILL_AND_STROKE with this width gives both the shaft thickness and a
     * solid head.
     */
    private val paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.WHITE
            strokeWidth = 2f.toPx(resources).toFloat()
        }
    }
    private val headWidth by lazy {
        8f.toPx(resources)
    }
    private val headHeight by lazy {
        10f.toPx(resources)
    }
    private val start = PointF()
    private val end = PointF()
    private val head = Path()
    /**
     * Holds one of the DIRECTION_ codes. It stays top-left with the single-argument constructor,
     * because only the attribute constructors load it.
     */
    private var direction: Int = 0
    /**
     * Degrees the head is turned clockwise about the tip; 0 leaves it pointing up.
     */
    private var angle: Double = 0.0

    /**
     * These codes are not in compass order (RIGHT is 6, LEFT is 7), so XML values must use these
     * numbers.
     */
    companion object {
        private const val DIRECTION_TOPLEFT = 0
        private const val DIRECTION_TOPRIGHT = 1
        private const val DIRECTION_BOTTOMLEFT = 2
        private const val DIRECTION_BOTTOMRIGHT = 3
        private const val DIRECTION_LEFT = 7
        private const val DIRECTION_RIGHT = 6
        private const val DIRECTION_BOTTOM = 4
        private const val DIRECTION_TOP = 5
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttribs(attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttribs(attrs)
    }

    private fun loadAttribs(attrs: AttributeSet?) {
        with(context.obtainStyledAttributes(attrs, R.styleable.ArrowView)) {
            // Reads index 0 of the ArrowView styleable, with top-left as the default, and recycles
            // the typed array after reading.
            direction = getInteger(0, DIRECTION_TOPLEFT)
            recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each branch puts start at the edge or corner opposite end, so the shaft spans the view.
        // The points depend on width and height, so they are recomputed here.
        when(direction) {
            DIRECTION_TOPLEFT -> {
                start.x = width.toFloat()
                start.y = height.toFloat()
                end.x = 0f
                end.y = 0f

                angle = 45f * atan2(end.y - start.y, end.x - start.x) / PI
            }
            DIRECTION_TOPRIGHT -> {
                start.x = 0f
                start.y = height.toFloat()
                end.x = width.toFloat()
                end.y = 0f
                angle = 45f * atan2(start.y - end.y, start.x - end.x) / PI

            }
            DIRECTION_BOTTOMLEFT -> {
                start.x = width.toFloat()
                start.y = 0f
                end.x = 0f
                end.y = height.toFloat()
                angle = -90f * atan2(start.y - end.y, start.x - end.x) / PI - 180
            }
            DIRECTION_BOTTOMRIGHT -> {
                start.x = 0f
                start.y = 0f
                end.x = width.toFloat()
                end.y = height.toFloat()
                angle = 45f * atan2(start.y - end.y, start.x - end.x) /PI - 180
            }
            // Straight cases use fixed angles: the upward head turned -90 points left, 90 right
            // and 180 down.
            DIRECTION_LEFT -> {
                start.x = width.toFloat()
                start.y = height / 2f
                end.x = 0f
                end.y = height / 2f
                angle = -90.0
            }
            DIRECTION_BOTTOM -> {
                start.x = width / 2f
                start.y = 0f
                end.x = width / 2f
                end.y = height.toFloat()
                angle = 180.0
            }
            DIRECTION_TOP -> {
                start.x = width / 2f
                start.y = height.toFloat()
                end.x = width / 2f
                end.y = 0f
                angle = 0.0
            }
            // DIRECTION_RIGHT and any unknown value
            else -> {
                start.x = 0f
                start.y = height / 2f
                end.x = width.toFloat()
                end.y = height / 2f
                angle = 90.0
            }

        }

        // The head is built pointing up, with its base headHeight below the tip. For example, with
        // end at (50, 0), width 8 and height 10, the base runs from (46, 10) to (54, 10).
        head.reset()
        head.moveTo(end.x, end.y)
        head.lineTo(end.x + headWidth / 2f, end.y + headHeight)
        head.lineTo(end.x - headWidth / 2f, end.y + headHeight)
        head.close()

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawLine(start.x, start.y, end.x, end.y, paint)
        // Save and restore keep the rotation to the head; the shaft is drawn before it, unrotated.
        canvas?.save()
        canvas?.rotate(angle.toFloat(), end.x, end.y)
        canvas?.drawPath(head, paint)
        canvas?.restore()
    }

}
