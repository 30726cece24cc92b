package galvetro.cardsnacks.utils

import android.graphics.Rect
import android.graphics.RectF

/**
 * Grows the rectangle in place on every side, so width and height each grow by twice enlargeBy; a
 * negative value shrinks it.
 */
fun enlargeRectF(rect: RectF, enlargeBy: Float) {
    rect.left   -= enlargeBy
    rect.top    -= enlargeBy
    rect.right  += enlargeBy
    rect.bottom += enlargeBy
}

fun enlargeRect(rect: Rect, enlargeBy: Int) {
    rect.left   -= enlargeBy
    rect.top    -= enlargeBy
    rect.right  += enlargeBy
    rect.bottom += enlargeBy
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
