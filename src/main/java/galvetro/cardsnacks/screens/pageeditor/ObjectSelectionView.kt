/*
 * Draws a frame along the selected object's transformed outline, with a filled circle on each
 * handle corner. A touch is kept only when it goes down within reach of a handle. The rotate/scale
 * handle drives the parent PageEditorView's rotscale state: its mode, its primary pointer and its
 * last position. Each move calls handleRotScaling and redraws both this view and the shadow view.
 * Delete and edit are handed to the page on lift. Both drawing and touch need decoratedView to be
 * set, and touch also needs the parent to be a PageEditorView.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

import galvetro.cardsnacks.utils.toPx

/**
 * Frame around the selected page object, with handles on its corners: delete (top left), edit
 * (top right, text objects only) and rotate/scale (bottom right), plain circles in red, blue and
 * amber. It covers the whole page, like
 * ObjectShadowView, and keeps only the touches that start on a handle; every other touch goes on
 * to the views below.
 */
class ObjectSelectionView : View {

    companion object {
        private const val HANDLE_NONE = -1
        private const val HANDLE_DELETE = 0
        private const val HANDLE_EDIT = 1
        private const val HANDLE_ROTSCALE = 2
    }

    /**
     * While null, nothing is drawn and every touch falls through.
     */
    var decoratedView: View? = null

    /**
     * Lazy because converting 14 to pixels needs the context's resources.
     */
    private val handleRadius: Float by lazy { 14f.toPx(context.resources).toFloat() }

    private val framePaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 2f.toPx(context.resources).toFloat()
        }
    }

    /**
     * One fill paint per handle id. onDraw's getValue relies on every id that handles() puts
     * having an entry here.
     */
    private val handlePaints = mapOf(
        HANDLE_DELETE to Color.rgb(232, 56, 79),
        HANDLE_EDIT to Color.rgb(45, 127, 224),
        HANDLE_ROTSCALE to Color.rgb(247, 181, 0)
    ).mapValues { (_, handleColor) ->
        Paint().apply {
            isAntiAlias = true
            color = handleColor
            style = Paint.Style.FILL
        }
    }

    private val framePath = Path()
    private var touchedHandle = HANDLE_NONE

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The object's corners on the page, clockwise from the top left, as x, y pairs.
     */
    private fun corners(v: View): FloatArray {
        // The object's local rectangle is mapped through its transform matrix, then shifted by its
        // left and top into page coordinates. An untransformed 100×50 object at left 10 and top 20
        // gives (10,20), (110,20), (110,70) and (10,70).
        val points = floatArrayOf(0f, 0f, v.width.toFloat(), 0f, v.width.toFloat(), v.height.toFloat(), 0f, v.height.toFloat())
        v.matrix.mapPoints(points)
        for (i in points.indices step 2) {
            points[i] += v.left.toFloat()
            points[i + 1] += v.top.toFloat()
        }
        return points
    }

    /**
     * Handle centres by handle id: delete on corner 0, edit on corner 1 and rotate/scale on
     * corner 2.
     */
    private fun handles(v: View): Map<Int, Pair<Float, Float>> {
        val c = corners(v)
        return linkedMapOf<Int, Pair<Float, Float>>().apply {
            put(HANDLE_DELETE, c[0] to c[1])
            // Only text objects get an edit handle; others have two handles. The linked map keeps
            // the order delete, edit, rotate/scale, so where handles overlap, handleAt returns the
            // first.
            if (v is PageEditorObjectText) put(HANDLE_EDIT, c[2] to c[3])
            put(HANDLE_ROTSCALE, c[4] to c[5])
        }
    }

    private fun handleAt(x: Float, y: Float, v: View): Int =
        handles(v).entries.firstOrNull { (_, centre) ->
            hypot(x - centre.first, y - centre.second) <= handleRadius * 1.5f
        }?.key ?: HANDLE_NONE

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val v = decoratedView ?: return
        // A decorated view with no parent has been removed, so no frame is drawn.
        if (canvas == null || v.parent == null) return

        val c = corners(v)
        framePath.reset()
        framePath.moveTo(c[0], c[1])
        framePath.lineTo(c[2], c[3])
        framePath.lineTo(c[4], c[5])
        framePath.lineTo(c[6], c[7])
        framePath.close()
        canvas.drawPath(framePath, framePaint)

        handles(v).forEach { (handle, centre) ->
            canvas.drawCircle(centre.first, centre.second, handleRadius, handlePaints.getValue(handle))
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val v = decoratedView ?: return false
        val page = parent as? PageEditorView ?: return false
        // While not visible, every touch goes on to the views below.
        if (event == null || visibility != View.VISIBLE) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchedHandle = handleAt(event.x, event.y, v)
                if (touchedHandle == HANDLE_ROTSCALE) {
                    page.selectedView = v
                    page.primaryPointer = PageEditorView.PointerData(event.getPointerId(0), event.x, event.y)
                    page.lastPrimaryPosition.set(event.x, event.y)
                    page.mode = PageEditorView.TouchInteractionMode.ROTSCALING
                }
                // Returning false on the down means the rest of the gesture goes to the views
                // below.
                return touchedHandle != HANDLE_NONE
            }
            MotionEvent.ACTION_MOVE -> {
                // Only a gesture that started on rotate/scale moves anything. lastPrimaryPosition
                // is updated only after handleRotScaling has run with the new pointer.
                if (touchedHandle == HANDLE_ROTSCALE) {
                    page.primaryPointer?.run {
                        x = event.x
                        y = event.y
                    }
                    page.handleRotScaling()
                    page.lastPrimaryPosition.set(event.x, event.y)
                    page.listener?.onChangesMade()
                    page.objectShadowView.invalidate()
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Delete and edit act when the finger lifts on the handle it went down on.
                if (touchedHandle == handleAt(event.x, event.y, v)) {
                    when (touchedHandle) {
                        HANDLE_DELETE -> page.deleteView(v)
                        HANDLE_EDIT -> page.editView(v)
                    }
                }
                endGesture(page)
            }
            // A cancel ends the gesture without delete or edit.
            MotionEvent.ACTION_CANCEL -> endGesture(page)
        }
        // Every event of a gesture kept on its down is consumed.
        return true
    }

    private fun endGesture(page: PageEditorView) {
        // Only rotate/scale changed the page's mode and pointer, so only it resets them. Delete
        // and edit leave the page state alone.
        if (touchedHandle == HANDLE_ROTSCALE) {
            page.mode = PageEditorView.TouchInteractionMode.IDLE
            page.primaryPointer = null
        }
        touchedHandle = HANDLE_NONE
    }
}
