/*
 * Builds a drawing-toolbox panel that inflates its layout during construction, so its children can
 * be looked up right away. It forwards three events to an optional Listener: a color picked on the
 * discrete picker, an undo tap and an ok tap.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import galvetro.cardsnacks.R

import org.jetbrains.anko.sdk27.coroutines.onClick

class DrawingToolboxDialog(
    listener: Listener? = null,
    context: Context
) : ConstraintLayout(context) {

    interface Listener {
        fun onUndo()
        fun onOk()
        fun onColorSelected(color: Int)
    }

    init {
        initialize(listener)
    }

    private fun initialize(listener: Listener?) {

        ConstraintLayout.inflate(context, R.layout.drawing_toolbox_dialog, this)

        val colorPickerView: ColorPickerDiscreteView = findViewById(R.id.color_picker)

        // This replaces any listener the picker already had, and picked colors are passed on
        // unchanged.
        colorPickerView.listener = object : ColorPickerDiscreteView.Listener {
            override fun onColorPicked(color: Int) {
                listener?.onColorSelected(color)
            }
        }

        val undoView: ImageView = findViewById(R.id.undo)
        undoView.onClick {
            listener?.onUndo()
        }

        val okView: ImageView = findViewById(R.id.ok)
        okView.onClick {
            listener?.onOk()
        }

    }

}
