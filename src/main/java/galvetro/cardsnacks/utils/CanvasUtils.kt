package galvetro.cardsnacks.utils

import android.graphics.Rect
import android.graphics.RectF

/**
 * Grows the rectangle in place on every side, so width and height each grow by twice enlageBy; a
 * negative value shrinks it.
 */
fun enlargeRectF(rect: RectF, enlageBy: Float) {
    rect.left   -= enlageBy
    rect.top    -= enlageBy
    rect.right  += enlageBy
    rect.bottom += enlageBy
}

fun enlargeRect(rect: Rect, enlageBy: Int) {
    rect.left   -= enlageBy
    rect.top    -= enlageBy
    rect.right  += enlageBy
    rect.bottom += enlageBy
}

fun RectF.enlarge(enlargeBy: Number){
    enlargeRectF(this, enlargeBy.toFloat())
}

/**
 * toInt truncates, so 2.7 enlarges by 2.
 */
fun Rect.enlarge(enlargeBy: Number){
    enlargeRect(this, enlargeBy.toInt())
}
