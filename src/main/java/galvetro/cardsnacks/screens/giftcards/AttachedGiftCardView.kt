/*
 * A RelativeLayout that inflates the attached gift card layout, shows a card's image, amount and
 * name, and turns a tap on the edit_amount text into an options menu. All three constructors do
 * the same inflate and click wiring, so the view behaves the same whether it is built in code or
 * from XML. The first menu item calls the listener's edit callback. The second opens a
 * confirmation dialog whose positive button calls the remove callback. Callers set listener and
 * call updateView; while listener is null, menu choices do nothing.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.showDialog

import org.jetbrains.anko.sdk27.coroutines.onClick

class AttachedGiftCardView : RelativeLayout {

	/**
	 * Read only when a dialog choice is made, not when the click is wired, so it can be assigned
	 * after construction.
	 */
	var listener: Listener? = null

	constructor(context: Context) : super(context) {
		inflate(context, R.layout.gift_card_attached_view, this)
		// The ?. call skips the click wiring entirely when the inflated layout has no edit_amount
		// view.
		findViewById<TextView>(R.id.edit_amount)?.onClick {
			val items = arrayOf(context.getString(R.string.edit_amount), context.getString(R.string.remove_gift_card))
			// Item 0 edits the amount, item 1 asks before removing the card
			showDialog(options = items, optionsCallback = DialogInterface.OnClickListener { _, which ->
				when (which) {
					0 -> listener?.onEditGiftCard()
					// Removal needs a second confirmation; the "no" button has no callback, so
					// dismissing the dialog removes nothing.
					1 -> showDialog(titleResourceId = R.string.are_you_sure, contentResourceId = R.string.remove_gift_card_confirmation,
							positiveButtonResourceId = R.string.yes, positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
						listener?.onRemoveGiftCard()
					}, negativeButtonResourceId = R.string.no)
				}
			})
		}
	}

	/**
	 * Same inflate and menu wiring as the first constructor, used when the view is inflated from
	 * XML attributes.
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		inflate(context, R.layout.gift_card_attached_view, this)
		findViewById<TextView>(R.id.edit_amount)?.onClick {
			val items = arrayOf(context.getString(R.string.edit_amount), context.getString(R.string.remove_gift_card))
			showDialog(options = items, optionsCallback = DialogInterface.OnClickListener { _, which ->
				when (which) {
					0 -> listener?.onEditGiftCard()
					1 -> showDialog(titleResourceId = R.string.are_you_sure, contentResourceId = R.string.remove_gift_card_confirmation,
							positiveButtonResourceId = R.string.yes, positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
						listener?.onRemoveGiftCard()
					}, negativeButtonResourceId = R.string.no)
				}
			})
		}
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		inflate(context, R.layout.gift_card_attached_view, this)
		findViewById<TextView>(R.id.edit_amount)?.onClick {
			val items = arrayOf(context.getString(R.string.edit_amount), context.getString(R.string.remove_gift_card))
			showDialog(options = items, optionsCallback = DialogInterface.OnClickListener { _, which ->
				when (which) {
					0 -> listener?.onEditGiftCard()
					1 -> showDialog(titleResourceId = R.string.are_you_sure, contentResourceId = R.string.remove_gift_card_confirmation,
							positiveButtonResourceId = R.string.yes, positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
						listener?.onRemoveGiftCard()
					}, negativeButtonResourceId = R.string.no)
				}
			})
		}
	}

	/**
	 * Every argument defaults to null: a null amount is shown as 0 and a null name clears the name
	 * text, while Glide loads visual into gift_card_visual with center cropping.
	 */
	fun updateView(visual: String? = null, name: String? = null, giftCardAmount: Float? = null) {
		context?.let {
			Glide.with(it)
					.load(visual)
					.centerCrop()
					.into(findViewById<ImageView>(R.id.gift_card_visual))
		}
		val amount = giftCardAmount ?: 0f

		findViewById<TextView>(R.id.gift_card_amount)?.text =
				(context?.getString(R.string.selected_gift_card)
						?.run {
							// Example: 25.0 truncates to 25 and compares equal, so "25" is
							// formatted into the selected_gift_card string; 25.5 truncates to 25,
							// differs, and "25.5" is used.
							val a = amount.toInt()
							// Whole amounts are shown without a fractional part
							String.format(this, if (amount.compareTo(a.toFloat()) == 0) a.toString() else amount.toString())
						})
		findViewById<TextView>(R.id.card_name)?.text = name
	}

	interface Listener {
		fun onEditGiftCard()
		fun onRemoveGiftCard()
	}

}
