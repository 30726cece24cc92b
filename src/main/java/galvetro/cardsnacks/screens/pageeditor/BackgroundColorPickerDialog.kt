/*
 * Builds a color-picker panel as a ConstraintLayout. The first time the view's posted queue runs,
 * it inflates its layout, fills the grid with one clickable swatch per fixed color and wires the
 * back button. A chosen color and cancel are reported only through the optional Listener, so with
 * a null listener taps do nothing. Swatch widths are set in a second post, after the grid has been
 * measured.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.gridlayout.widget.GridLayout

import galvetro.cardsnacks.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk27.coroutines.onClick

class BackgroundColorPickerDialog(
    listener: Listener? = null,
    context: Context
) : ConstraintLayout(context) {

    interface Listener {
        fun onCancel()
        fun onColorSelected(
            @ColorInt
            color: Int
        )
    }

    init {
        // Setup is deferred to the message queue, so the child views such as color_list and back
        // exist only after this posted block has run.
        post {
            initialize(listener)
        }
    }

    private fun initialize(listener: Listener?) {

        ConstraintLayout.inflate(context, R.layout.color_picker_dialog, this)

        val colors = arrayOf(
            Color.parseColor("#ffffff"),
            Color.parseColor("#dc8665"),
            Color.parseColor("#138086"),
            Color.parseColor("#534666"),
            Color.parseColor("#cd7672"),
            Color.parseColor("#eeb462"),
            Color.parseColor("#fdc094"),
            Color.parseColor("#fbeee6"),
            Color.parseColor("#cff4d2"),
            Color.parseColor("#cdb3d4"),
            Color.parseColor("#35bbca")
        )

        colors.forEach { color ->
            val colorView = BackgroundColorPickerColorView(context)
            val colorHolder = colorView.findViewById<View>(R.id.color_holder)
            colorHolder.backgroundColor = color
            // Each click lambda captures the color of its own loop pass, so a swatch always
            // reports its own value.
            colorView.onClick {
                listener?.onColorSelected(color)
            }
            findViewById<GridLayout>(R.id.color_list).addView(colorView)
            // Each swatch takes half the grid width once the grid is laid out
            findViewById<GridLayout>(R.id.color_list).post {
                // A fresh LayoutParams replaces whatever the swatch had, so any row or column spec
                // from inflation is reset to the defaults.
                val layoutParams = GridLayout.LayoutParams()
                // Integer division, so a grid 601 px wide gives swatches 300 px wide.
                layoutParams.width = findViewById<GridLayout>(R.id.color_list).width / 2
                colorView.layoutParams = layoutParams
            }
        }

        val backButton = findViewById<ImageView>(R.id.back)
        backButton.onClick {
            listener?.onCancel()
        }
    }
}
