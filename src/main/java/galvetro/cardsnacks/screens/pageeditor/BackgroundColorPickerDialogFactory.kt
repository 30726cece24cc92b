/*
 * Builds the background color picker dialog for the page editor, or returns null when the editor
 * has no context. Picking a color hides the background color bottom dialog and then passes the
 * color to the editor. Cancelling only hides that dialog.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.R
import galvetro.cardsnacks.views.BottomDialog

internal class BackgroundColorPickerDialogFactory(
    private val editor: PageEditor
) : () -> BackgroundColorPickerDialog? {


    override fun invoke(): BackgroundColorPickerDialog? {
        // Views are looked up inside each callback when it fires, not when the dialog is built.
        editor.context?.let { context ->
            return BackgroundColorPickerDialog(
                listener = object : BackgroundColorPickerDialog.Listener {
                    override fun onColorSelected(color: Int) {
                        editor.requireView().findViewById<BottomDialog>(R.id.background_color_bottom_dialog)
                            .hide()
                        editor.changeBackgroundColor(color)
                    }

                    override fun onCancel() {
                        editor.requireView()
                            .findViewById<BottomDialog>(R.id.background_color_bottom_dialog)
                            .hide()
                    }
                },
                context = context
            )
        }
        return null
    }
}
