package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.widget.FrameLayout

import galvetro.cardsnacks.R

/**
 * One swatch of the background colour picker; the dialog paints its color_holder.
 */
class BackgroundColorPickerColorView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.background_color_picker_color_view, this)
    }
}
