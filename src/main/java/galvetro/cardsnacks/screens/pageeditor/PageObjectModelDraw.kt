/*
 * Stores one drawn stroke as a color and a flat coordinate list, and rebuilds it as an Android
 * Path.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.graphics.Color
import android.graphics.Path

data class PageObjectModelDraw(
        var color: Int = Color.WHITE,
        val points: MutableList<Float> = ArrayList()
) {

    // Points are stored as consecutive x, y pairs
    fun buildPath() : Path {
        val path = Path()
        // points must hold an even count, since each step also reads points[i+1]. For example,
        // [0,0,10,5] moves to (0,0), then draws a line to (10,5).
        for(i in 0 until points.size step 2) {
            if(path.isEmpty) path.moveTo(points[i], points[i+1])
            else path.lineTo(points[i], points[i+1])
        }
        return path
    }
}
