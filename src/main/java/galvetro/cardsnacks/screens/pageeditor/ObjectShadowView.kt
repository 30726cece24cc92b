/*
 * Draws a soft shadow around another view's bounds. On each draw it lays a band of shadowWidth
 * across each of the four edges, filled with a linear gradient, and fills the four corners with
 * radial-gradient quarter circles that fade from half-transparent black to transparent. The target
 * is set through shadowedView, and when it is null nothing is drawn. The target's left, top, right
 * and bottom are used as coordinates in this view's own canvas, and the target's matrix is
 * applied, so the shadow follows the target's transforms when both views share an origin.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import galvetro.cardsnacks.utils.toPx

class ObjectShadowView : View {

    var shadowedView: View? = null

    /**
     * Computed once, on first use, from the context's resources.
     */
    private val shadowWidth: Float by lazy { 3f.toPx(context.resources).toFloat() }

    private val shadowPaint: Paint by lazy {
        Paint().apply {
            isDither = true
        }
    }

    /**
     * An alpha of 127 out of 255 gives roughly half-opaque black.
     */
    private val shadowCenterColor = Color.argb(127, 0, 0, 0)
    private var shadowOuterColor = Color.TRANSPARENT

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {

        super.onDraw(canvas)

        val shadowedView: View? = shadowedView
        if (shadowedView != null && canvas != null)
        {
            val matrix = shadowedView.matrix
            // The save count is kept so that the finally block can undo the matrix change even if
            // drawing throws.
            val save = canvas.save()
            // Shifting to the target's top-left, applying its matrix and shifting back applies the
            // transform about the view's position rather than the canvas origin. For example, with
            // left = 100 and a scale of 2, x = 110 maps to 100 + 2·10 = 120.
            canvas.translate(shadowedView.left.toFloat(), shadowedView.top.toFloat())
            canvas.concat(matrix)
            canvas.translate(-shadowedView.left.toFloat(), -shadowedView.top.toFloat())
            try
            {
                val left = shadowedView.left.toFloat()
                val right = shadowedView.right.toFloat()
                val top = shadowedView.top.toFloat()
                val bottom = shadowedView.bottom.toFloat()

                // Each band straddles its edge. With shadowWidth = 6 and top = 50, the top band
                // covers 47 to 53.
                val halfWidth = shadowWidth / 2

                // Top Edge

                shadowPaint.shader = PageEditorViewKotlinIssues.buildLinearGradient(
                    0f, top - halfWidth, 0f, top + halfWidth,
                    shadowCenterColor, shadowOuterColor
                )
                canvas.drawRect(left, top - halfWidth, right, top + halfWidth, shadowPaint)

                // Bottom Edge

                shadowPaint.shader = PageEditorViewKotlinIssues.buildLinearGradient(
                    0f, bottom - halfWidth, 0f, bottom + halfWidth,
                    shadowCenterColor, shadowOuterColor
                )
                canvas.drawRect(left, bottom - halfWidth, right, bottom + halfWidth, shadowPaint)

                // Left Edge

                shadowPaint.shader = PageEditorViewKotlinIssues.buildLinearGradient(
                    left - halfWidth, 0f, left + halfWidth, 0f,
                    shadowCenterColor, shadowOuterColor
                )
                // The side bands cover only top to bottom, so the corner squares outside the
                // rectangle are left for the arcs.
                canvas.drawRect(left - halfWidth, top, left + halfWidth, bottom, shadowPaint)

                // Right Edge

                shadowPaint.shader = PageEditorViewKotlinIssues.buildLinearGradient(
                    right - halfWidth, 0f, right + halfWidth, 0f,
                    shadowCenterColor, shadowOuterColor
                )
                canvas.drawRect(right - halfWidth, top, right + halfWidth, bottom, shadowPaint)

                // Top-Left corner

                drawShadowCorner(canvas, left, top, halfWidth, 180f)

                // Top-Right corner

                drawShadowCorner(canvas, right, top, halfWidth, 270f)

                // Bottom-Right corner

                drawShadowCorner(canvas, right, bottom, halfWidth, 0f)

                // Bottom-Left corner

                drawShadowCorner(canvas, left, bottom, halfWidth, 90f)

            } finally {
                canvas.restoreToCount(save)
            }
        }
    }

    /**
     * Fills a 90-degree wedge of the given radius centered on a corner. Angles run clockwise from
     * +x with y pointing down, so a start of 0 covers the lower-right quadrant, 90 the lower-left,
     * 180 the upper-left and 270 the upper-right.
     */
    private fun drawShadowCorner(canvas: Canvas, x: Float, y: Float, radius: Float, startAngle: Float) {
        shadowPaint.shader = PageEditorViewKotlinIssues.buildRadialGradient(
            x, y, radius,
            shadowCenterColor, shadowOuterColor
        )

        // Passing true for useCenter closes the arc through its center, which makes a filled pie
        // slice.
        canvas.drawArc(
            x - radius, y - radius, x + radius, y + radius,
            startAngle, 90f, true, shadowPaint
        )
    }

}
