/*
 * Builds the drawing toolbox dialog that controls the draw layer of the page render view, or
 * returns null without a context. Choosing a color turns on touch drawing in that color and stores
 * it on the editor. Undo removes from the draw layer and marks the page as changed. OK turns touch
 * drawing off and hides the toolbox bottom dialog.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.R
import galvetro.cardsnacks.views.BottomDialog

internal class DrawingToolboxDialogFactory(
    private val editor: PageEditor
) : () -> DrawingToolboxDialog? {

    override fun invoke(): DrawingToolboxDialog? {
        editor.context?.let { context ->
            return DrawingToolboxDialog(
                listener = object : DrawingToolboxDialog.Listener {
                    override fun onColorSelected(color: Int) {
                        editor.requireView().findViewById<PageEditorView>(R.id.page_render)
                            .drawLayer
                            .currentColor = color
                        // Drawing stays on after a color is chosen until onOk switches it off.
                        editor.requireView().findViewById<PageEditorView>(R.id.page_render)
                            .drawLayer
                            .drawOnTouch = true
                        editor.selectedColor = color
                    }

                    override fun onUndo() {
                        editor.requireView().findViewById<PageEditorView>(R.id.page_render)
                            .drawLayer
                            .undo()
                        // Undo counts as an edit, so the page is treated as changed.
                        editor.changesMade = true
                    }

                    override fun onOk() {
                        editor.requireView().findViewById<PageEditorView>(R.id.page_render)
                            .drawLayer
                            .drawOnTouch = false
                        editor.requireView().findViewById<BottomDialog>(R.id.drawing_toolbox_bottom_dialog)
                            .hide()
                    }

                },
                context = context
            )
        }
        return null
    }
}
