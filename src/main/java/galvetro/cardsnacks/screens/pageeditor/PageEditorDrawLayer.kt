/*
 * Turns touches into freehand strokes when drawOnTouch is set: a press adds a new full-size stroke
 * child, moves append to its points and path, and a release ends it. The child views are the
 * stroke list, so undo removes the last child, export reads strokes in child order, and import
 * rebuilds them from saved models. The listener hears when drawing begins and when an undo leaves
 * no children.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout

class PageEditorDrawLayer : RelativeLayout {
	private var currentStroke: PageEditorDrawStroke? = null
	var drawOnTouch = false
	var currentColor = Color.BLACK
	var listener: Listener? = null

	interface Listener {
		fun undoToEmpty()
		fun startedToDraw()
	}

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	override fun onTouchEvent(event: MotionEvent?): Boolean {
		// With drawOnTouch false the when is skipped and the method returns false, so touches pass
		// through; actions other than down, move and up (such as cancel) also return false.
		if(drawOnTouch) when(event?.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				currentStroke = PageEditorDrawStroke(context, currentColor)
				addView(currentStroke)
				listener?.startedToDraw()
				// Layout params are only set by addView, so the size is set after the view is
				// added.
				with(currentStroke!!.layoutParams) {
					width = ViewGroup.LayoutParams.MATCH_PARENT
					height = ViewGroup.LayoutParams.MATCH_PARENT
				}
			}
			MotionEvent.ACTION_MOVE -> {
				currentStroke?.let { pl ->
					if(event != null) {
						val x = event.x
						val y = event.y
						// Points are a flat x,y list, so two samples give [x1, y1, x2, y2].
						pl.points.add(x)
						pl.points.add(y)

						// The first move sample starts the path; the press position itself is
						// never recorded.
						if(pl.path.isEmpty) pl.path.moveTo(x, y)
						else pl.path.lineTo(x, y)

						pl.invalidate()
					}
				}
			}
			MotionEvent.ACTION_UP -> {
				currentStroke = null
			}
			else -> return false
		}

		return drawOnTouch
	}

	fun undo() {
		// On an empty layer getChildAt(-1) gives null, so nothing is removed, yet undoToEmpty
		// still fires on each such call.
		getChildAt(childCount - 1)?.let { removeView(it) }
		if(childCount == 0) listener?.undoToEmpty()
	}

	fun export(): List<PageObjectModelDraw> {
		val result = arrayListOf<PageObjectModelDraw>()
		// Children that are not strokes are skipped.
		repeat(childCount) { i ->
			(getChildAt(i) as? PageEditorDrawStroke)?.let { pl ->
				result.add(PageObjectModelDraw(pl.paint.color, pl.points))
			}
		}
		return result
	}

	fun import(data: List<PageObjectModelDraw>) {
		data.forEach { it ->
			val pl = PageEditorDrawStroke(context, it.color, path = it.buildPath()).apply { points.addAll(it.points) }
			addView(pl)
			with(pl.layoutParams) {
				width = ViewGroup.LayoutParams.MATCH_PARENT
				height = ViewGroup.LayoutParams.MATCH_PARENT
			}
		}
	}
}
