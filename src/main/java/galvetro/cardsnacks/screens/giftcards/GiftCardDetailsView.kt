/*
 * Shows one gift card's details and lets the user choose an amount to add. loadGiftCard fetches
 * the card on bgThread, then posts back to the view to store it in currentGiftCard and run
 * updateUI. updateUI sets up the amount field from a preselected amount or from the card's
 * denomination type, and may record a choice in selectedDenomination. addGiftCard reads that state
 * or the typed text and reports the card and amount through Listener. Until a load has stored a
 * card, the add actions do nothing, because addGiftCard returns early while currentGiftCard is
 * null.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.gift_card_details.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.model.GiftTypeDenominationType
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick

class GiftCardDetailsView : RelativeLayout {
    /**
     * Callbacks to the host: onClosed comes from the back button, and onGiftCardSelected comes
     * from addGiftCard with the resolved amount.
     */
    interface Listener {
        fun onClosed()
        fun onGiftCardSelected(giftCard: GiftCard, amount: Float)
    }

    var listener: Listener? = null
    var currentGiftCard: GiftCard? = null
    /**
     * Set by updateUI for preselected amounts and the first fixed denomination, and by the picker
     * dialog. addGiftCard's fallback branch reads it, using 0f when it is null.
     */
    private var selectedDenomination: Float? = null

    /**
     * All three constructors repeat the same inflate-and-wire setup, so a change to one must be
     * copied to the others.
     */
    constructor(context: Context) : super(context) {
        RelativeLayout.inflate(context, R.layout.gift_card_details, this)
        amount_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Go action does the same as the add button, and returning true
                // consumes the action.
                return if (actionId == EditorInfo.IME_ACTION_GO) {
                    addGiftCard()
                    true
                } else {
                    false
                }
            }
        })
        add_to_card.onClick {
            addGiftCard()
        }
        back_to_gift_cards.onClick {
            listener?.onClosed()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        RelativeLayout.inflate(context, R.layout.gift_card_details, this)
        amount_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_GO) {
                    addGiftCard()
                    true
                } else {
                    false
                }
            }
        })
        add_to_card.onClick {
            addGiftCard()
        }
        back_to_gift_cards.onClick {
            listener?.onClosed()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        RelativeLayout.inflate(context, R.layout.gift_card_details, this)
        amount_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_GO) {
                    addGiftCard()
                    true
                } else {
                    false
                }
            }
        })
        add_to_card.onClick {
            addGiftCard()
        }
        back_to_gift_cards.onClick {
            listener?.onClosed()
        }
    }

    /**
     * Only swaps visibility back to the loading state; currentGiftCard and selectedDenomination
     * keep their values.
     */
    fun reset() {
        card_details_container.visibility = View.GONE
        loading_gift_card_details.visibility = View.VISIBLE
    }

    fun loadGiftCard(id: Int, preselectedAmount: Float? = null) {
        card_details_container.visibility = View.GONE
        loading_gift_card_details.visibility = View.VISIBLE
        // The blocking execute call runs here, off the UI thread, and every view change is posted
        // back to a view's queue.
        bgThread.post {
            val hideBar = Runnable {
                loading_gift_card_details?.visibility = View.GONE
            }
            try {
                val giftCardResponse = api.getGiftCardDetails(id).execute()
                loading_gift_card_details?.post {
                    // If the response has no body, currentGiftCard becomes null, and updateUI then
                    // shows the container without filling any card fields.
                    currentGiftCard = giftCardResponse.body()
                    trackEvent("GCC_selectedGiftCard", bundleOf("Cardname" to currentGiftCard?.name))
                    updateUI(preselectedAmount)
                }
            } catch (ex: Exception) {
                // On failure only an error dialog appears, and the details container stays hidden.
                post { showDialog(
                    content = context.getString(R.string.error_getting_gift_card, ex.message)
                ) }
            } finally {
                // This runs in finally, so the spinner hides on success and on failure. It is
                // queued on the same view after the success post, so it runs after updateUI.
                loading_gift_card_details?.post(hideBar)
            }
        }
    }

    private fun updateUI(preselectedAmount: Float?) {
        card_details_container.visibility = View.VISIBLE
        currentGiftCard?.also { card ->
            card_details_name.text = card.name
            Glide.with(context)
                .load(card.card_image_url)
                .centerCrop()
                .into(card_details_image)
            // A preselected amount takes priority over the card's denomination type.
            when {
                preselectedAmount != null -> {
                    amount_input.visibility = View.VISIBLE
                    enter_amount.visibility = View.VISIBLE
                    // The field shows the amount truncated, but the full value is stored. For
                    // 25.75, the field shows "25" while a Fixed card adds 25.75. A Variable card
                    // re-parses the text, so it adds 25.
                    amount_input.setText(String.format("%d", preselectedAmount.toInt()))
                    selectedDenomination = preselectedAmount
                    // Clears a picker listener that an earlier fixed card may have left on the
                    // field.
                    amount_input.setOnClickListener(null)
                }
                else -> when (card.denomination_type) {
                    GiftTypeDenominationType.Fixed -> {
                        // With several denominations, the field is made non-focusable, so a tap
                        // opens the picker instead of the keyboard.
                        if ((card.denominations?.size ?: 0) > 1) {
                            amount_input.visibility = View.VISIBLE
                            enter_amount.visibility = View.VISIBLE
                            amount_input.setText(card.denominations?.get(0)?.toInt()?.toString())
                            amount_input.isFocusable = false
                            selectedDenomination = card.denominations?.get(0)
                            amount_input.onClick {
                                // The dialog index maps back into the same list. For [10, 25, 50],
                                // the options read "$10", "$25", "$50", and picking the second
                                // stores 25.
                                showDialog(
                                    options = card.denominations?.map { "$%d".format(it.toInt()) }?.toTypedArray(),
                                    optionsCallback = DialogInterface.OnClickListener { _, which ->
                                        selectedDenomination = card.denominations?.get(which)
                                        amount_input.setText(card.denominations?.get(which)?.toInt()?.toString())
                                    }
                                )
                            }
                        } else {
                            // With zero or one denomination, the input is hidden. addGiftCard's
                            // single-denomination branch then uses the only value directly.
                            amount_input.isFocusable = true
                            enter_amount.visibility = View.GONE
                            amount_input.visibility = View.GONE
                            amount_input.setOnClickListener(null)
                        }
                        limit.visibility = View.VISIBLE
                        // A single denomination is passed as its Float. Several are truncated and
                        // joined, so [10, 25, 50] becomes "10, $25, $50".
                        limit.text = context.getString(
                            R.string.gift_card_limit_fixed,
                            if ((card.denominations?.size ?: 0) == 1)
                                card.denominations?.get(0)
                            else
                                card.denominations?.map { it.toInt() }?.joinToString(", $")
                        )
                    }
                    GiftTypeDenominationType.Variable -> {
                        amount_input.visibility = View.VISIBLE
                        enter_amount.visibility = View.VISIBLE
                        amount_input.isFocusableInTouchMode = true
                        amount_input.setOnClickListener(null)
                        // A negative min or max counts as no limit: the limit text is hidden,
                        // nothing is prefilled, and addGiftCard skips its range check.
                        if (card.min_price >= 0 && card.max_price >= 0) {
                            limit.text = context.getString(
                                R.string.gift_card_limit,
                                card.min_price.toInt(),
                                card.max_price.toInt()
                            )
                            limit.visibility = View.VISIBLE
                            // Prefills the field with the truncated minimum, so 9.99 shows "9".
                            amount_input.setText(card.min_price.toInt().toString())
                        } else {
                            limit.visibility = View.GONE
                        }
                    }
                    else -> {
                    }
                }
            }
            // Shows the card's terms in a dialog with links made clickable.
            terms_and_conditions.onClick {
                trackEvent("GCA_TappedTerms&Condition")
                showDialog(
                    content = card.terms,
                    linkifyMessage = true
                )
            }
        }
    }

    private fun addGiftCard() {
        closeKeyboard()
        currentGiftCard?.also { card ->
            when {
                card.denomination_type == GiftTypeDenominationType.Variable -> {
                    // Blank or non-integer text becomes 0. For example, "12.50" fails toIntOrNull
                    // and gives 0, which is rejected whenever min_price is above 0.
                    val amount = amount_input.text.toString().let {
                        val amountText = it
                        if (!amountText.isBlank()) {
                            amountText.toIntOrNull() ?: 0
                        } else {
                            0
                        }
                    }
                    // The range is inclusive. With min 10 and max 500, both 10 and 500 pass and
                    // 501 shows the invalid-amount dialog without calling the listener.
                    if (card.min_price >= 0 && card.max_price >= 0 && (amount < card.min_price || amount > card.max_price)) {
                        trackEvent("GCA_TappedAddToCart", bundleOf("Amount" to amount, "isValid" to false))
                        showDialog(
                            titleResourceId = R.string.gift_card_invalid_amount_title,
                            contentResourceId = R.string.gift_card_invalid_amount_content
                        )
                        return
                    }
                    trackEvent("GCA_TappedAddToCart", bundleOf("Amount" to amount, "isValid" to true))
                    listener?.onGiftCardSelected(card, amount.toFloat())
                }
                // The only denomination is sent directly, without going through
                // selectedDenomination.
                card.denomination_type == GiftTypeDenominationType.Fixed && card.denominations?.size == 1 -> {
                    listener?.onGiftCardSelected(card, card.denominations?.get(0) ?: 0f)
                }
                else -> {
                    // Covers Fixed cards with several or no denominations and other types. It
                    // sends selectedDenomination, or 0f when nothing was chosen.
                    listener?.onGiftCardSelected(card, selectedDenomination ?: 0f)
                }
            }
        }
    }
}
