/*
 * Shows a single button whose label is editText. Tapping it opens a dialog offering the edit and
 * delete labels plus a cancel button. The chosen row is passed to the listener as onEditClick or
 * onDeleteClick. The listener may be null, in which case choices are ignored.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.content.DialogInterface
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.card_page_decoration_controls.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.showDialog
import org.jetbrains.anko.sdk27.coroutines.onClick

class PageEditControlsDecorationView : ConstraintLayout {

    /**
     * These fields are set only by the constructor and are read again when the dialog opens.
     * Because of that, changing them later changes the dialog rows but not the button label.
     */
    var editText: String
    var deleteText: String

    interface Listener {
        fun onEditClick()
        fun onDeleteClick()
    }

    var listener: Listener? = null

    constructor(context: Context, editText: String, deleteText: String, listener: Listener? = null) : super(context) {
        this.editText = editText
        this.deleteText = deleteText
        this.listener = listener
        ConstraintLayout.inflate(context, R.layout.card_page_decoration_controls, this)
        delete_edit_button.text = this.editText
        delete_edit_button.onClick {
            // The order of the array passed below sets the dialog row indices, which the when
            // block maps: 0 means edit and 1 means delete.
            this@PageEditControlsDecorationView.showDialog(null, null, null, null, null,
                    null, null,
                    false, R.string.cancel,
                    null,
                    true,
                    arrayOf(this@PageEditControlsDecorationView.editText, this@PageEditControlsDecorationView.deleteText),
                    DialogInterface.OnClickListener { di, i ->
                        when (i) {
                            0 -> {
                                this@PageEditControlsDecorationView.listener?.onEditClick()
                            }
                            1 -> {
                                this@PageEditControlsDecorationView.listener?.onDeleteClick()
                            }
                        }
                    })
        }
    }

}
