/*
 * Creates a StickersView for the editor's sticker bottom dialog, or null when the editor has no
 * context. Back and selection both hide the dialog and reset the view, so it opens fresh each
 * time; selection then adds the chosen asset path as a sticker.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.R
import galvetro.cardsnacks.screens.stickers.StickersView
import galvetro.cardsnacks.views.BottomDialog

internal class PageEditorStickersViewFactory(private val editor: PageEditor) : () -> StickersView? {

    override fun invoke(): StickersView? = editor.context?.let {
        StickersView(it)
            .also { sv ->
                sv.listener = object : StickersView.Listener {
                    override fun onBack() {
                        editor.view!!.findViewById<BottomDialog>(R.id.stickers_bottom_dialog).hide()
                        // Resetting after hiding leaves no earlier browsing state behind for the
                        // next opening.
                        sv.reset()
                    }

                    override fun onStickerSelected(assetsPath: String) {
                        editor.view!!.findViewById<BottomDialog>(R.id.stickers_bottom_dialog).hide()
                        sv.reset()
                        // The sticker is added only after the dialog is closed and the picker
                        // reset.
                        editor.addSticker(assetsPath)
                    }
                }
            }
    }
}
