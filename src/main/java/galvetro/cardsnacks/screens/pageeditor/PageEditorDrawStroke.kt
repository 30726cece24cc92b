/*
 * Draws one path with a stroke-style paint of the given colour and width; the draw layer extends
 * points and path and calls invalidate to redraw.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

import galvetro.cardsnacks.utils.toPx

/**
 * Width defaults to 5f.toPx when resources exist, else 20.
 */
class PageEditorDrawStroke(context: Context?, private val color: Int = Color.BLACK, private val strokeWidth: Int = context?.resources?.let { 5f.toPx(it) } ?: 20, val path: Path = Path()) : View(context) {
	// Flat x,y pairs kept beside the path so the stroke can be exported.
	var points: ArrayList<Float> = arrayListOf()
	// Built lazily on first draw or export, from the constructor's colour and width.
	val paint by lazy {
		Paint().apply {
			color = this@PageEditorDrawStroke.color
			style = Paint.Style.STROKE
			strokeWidth = this@PageEditorDrawStroke.strokeWidth.toFloat()
		}
	}
	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		canvas?.let { c ->
			c.drawPath(path, paint)
		}
	}
}
