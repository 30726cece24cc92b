/*
 * Shows one page-indicator dot by inflating a layout with an ImageView and switching it between
 * the two drawables given at construction.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import galvetro.cardsnacks.R

class PreviewPageIndicatorPage constructor(
    context: Context,
    _selectedDrawable: Drawable,
    _unselectedDrawable: Drawable
) : ConstraintLayout(context) {

    init {
        inflate(context, R.layout.preview_page_indicator_page_view, this)
    }

    private val unselectedDrawable: Drawable = _unselectedDrawable
    private val selectedDrawable: Drawable = _selectedDrawable

    fun setSelectedPage(selected: Boolean) {
        // The ImageView is looked up on each call, so the inflated layout must contain one with id
        // indicator.
        findViewById<ImageView>(R.id.indicator).setImageDrawable(
            if (selected) {
                selectedDrawable
            }else{
                unselectedDrawable
            }
        )
    }


};
