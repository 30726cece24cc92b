/*
 * Lets the user attach, change or remove a gift amount on a card through one tappable view.
 * Callers set giftAmount, which switches the layout between an empty placeholder and an
 * attached-gift label. Each constructor inflates the layout and installs one click handler that
 * reads giftAmount to pick a path. With no amount, a tap asks the listener to add one. Otherwise
 * an options dialog opens, and dialogCallback forwards a change directly but a removal only after
 * a yes/no confirmation.
 */
package galvetro.cardsnacks.screens.cardeditor

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_giftcard_manager.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.showDialog
import org.jetbrains.anko.sdk27.coroutines.onClick

class GiftCardManagerView: FrameLayout{
    /**
     * The setter touches inflated child views, so assign this only after construction. The null
     * initial value does not run the setter, so the layout's own visibility holds until the first
     * assignment. For example, assigning 25 formats R.string.gift_attached with 25, hides
     * empty_view and shows attached_gift.
     */
    var giftAmount:Int?=null
        set(new){
            field=new
            if(new!=null){
                gift_attached_text.text=context.getString(R.string.gift_attached,new)
                empty_view.visibility=View.GONE
                attached_gift.visibility=View.VISIBLE
            }else{
                empty_view.visibility=View.VISIBLE
                attached_gift.visibility=View.GONE
            }
        }
    interface Listener{
        fun onAddGiftCard()
        fun onRemoveGiftCard()
        fun onChangeGiftCard()
    }

    /**
     * The positions here must match the indexes handled in dialogCallback: 0 is change and 1 is
     * remove.
     */
    val dialogOptions=arrayOf(context.getString(R.string.change_gift),context.getString(R.string.remove_gift))
    val dialogCallback= DialogInterface.OnClickListener{_, which->
        when(which){
            0-> listener?.onChangeGiftCard()
            // Removal is not reported at once. The listener hears onRemoveGiftCard only from the
            // confirmation's positive button callback.
            1-> showDialog(
                titleResourceId = R.string.are_you_sure,
                contentResourceId = R.string.remove_gift_confirmation,
                positiveButtonResourceId = R.string.yes,
                negativeButtonResourceId = R.string.no,
                positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                    listener?.onRemoveGiftCard()
                }
            )
        }}

    var listener:Listener?=null
    constructor(context: Context) : super(context) {
        FrameLayout.inflate(context, R.layout.view_giftcard_manager, this)
        // giftAmount is read at click time, so later assignments change what a tap does.
        onClick {if(giftAmount==null){listener?.onAddGiftCard()}else{showDialog(options = dialogOptions,optionsCallback = dialogCallback)} }
    }
    /**
     * Same setup as the single-argument constructor, for creation with XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        FrameLayout.inflate(context, R.layout.view_giftcard_manager, this)
        onClick {if(giftAmount==null){listener?.onAddGiftCard()}else{showDialog(options = dialogOptions,optionsCallback = dialogCallback)} }
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        FrameLayout.inflate(context, R.layout.view_giftcard_manager, this)
        onClick {if(giftAmount==null){listener?.onAddGiftCard()}else{showDialog(options = dialogOptions,optionsCallback = dialogCallback)} }
    }
}
