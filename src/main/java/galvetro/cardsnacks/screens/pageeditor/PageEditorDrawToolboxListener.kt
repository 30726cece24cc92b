/*
 * Bottom dialog listener that sets the editor's isDrawing flag back to false whenever the dialog
 * is hidden.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.views.BottomDialog

class PageEditorDrawToolboxListener(
    private val dialog: DrawingToolboxDialog,
    private val editor: PageEditor
) :
    BottomDialog.Listener {
    override fun onHide() {
        editor.isDrawing = false
    }
}
