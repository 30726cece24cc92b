/*
 * Lets the user add, preview, change or remove music on a card through one tappable view.
 * emptyMedia switches the layout between an empty placeholder and the attached view. The click
 * handler each constructor installs reads emptyMedia to choose a path: when empty it asks the
 * listener to add music, otherwise it opens a three-option dialog. dialogCallback maps the chosen
 * index to preview or change directly, while removal goes through a yes/no confirmation first.
 */
package galvetro.cardsnacks.screens.cardeditor

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_music_manager.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.showDialog
import org.jetbrains.anko.sdk27.coroutines.onClick

class MusicManagerView: FrameLayout{

    interface Listener{
        fun onAddMusic()
        fun onRemoveMusic()
        fun onChangeMusic()
        fun onPreviewMusic()
    }val dialogOptions=arrayOf(context.getString(R.string.preview_music),context.getString(R.string.change_music),context.getString(R.string.remove_music))
    val dialogCallback= DialogInterface.OnClickListener{_, which->
        when(which){
            0-> listener?.onPreviewMusic()
            1-> listener?.onChangeMusic()
            // onRemoveMusic is called only from the confirmation's positive button callback.
            2-> showDialog(
                titleResourceId = R.string.are_you_sure,
                contentResourceId = R.string.remove_music_confirmation,
                positiveButtonResourceId = R.string.yes,
                negativeButtonResourceId = R.string.no,
                positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                    listener?.onRemoveMusic()
                }
            )
        }}

    /**
     * Starts true without running the setter, so the inflated layout's own visibility holds until
     * the first assignment. The setter touches child views, so set this only after construction.
     * Setting false hides empty_view and shows attached_gift.
     */
    var emptyMedia=true
        set(new){
            field=new
            if(new){
                empty_view.visibility=View.VISIBLE
                attached_gift.visibility=View.GONE
            }else{
                empty_view.visibility=View.GONE
                attached_gift.visibility=View.VISIBLE
            }
        }

    var listener: Listener?=null
    constructor(context: Context) : super(context) {
        FrameLayout.inflate(context, R.layout.view_music_manager, this)
        // emptyMedia is read on each tap, so toggling it changes whether a tap adds music or opens
        // the options dialog. A null listener makes the add path a no-op.
        onClick {if(emptyMedia){listener?.onAddMusic()}else{showDialog(options = dialogOptions,optionsCallback = dialogCallback)} }
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        FrameLayout.inflate(context, R.layout.view_music_manager, this)
        onClick {if(emptyMedia){listener?.onAddMusic()}else{showDialog(options = dialogOptions,optionsCallback = dialogCallback)} }
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        FrameLayout.inflate(context, R.layout.view_music_manager, this)
        onClick {if(emptyMedia){listener?.onAddMusic()}else{showDialog(options = dialogOptions,optionsCallback = dialogCallback)} }
    }
}
