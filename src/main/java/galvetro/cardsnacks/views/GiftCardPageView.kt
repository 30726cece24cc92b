/*
 * Shows one gift card as a page: it loads the card image, formats the amount, and wires a redeem
 * button. The companion factory chooses which card fields go into updateView, or returns no view
 * at all. A redeem tap either opens an existing URL or calls redeemCard. redeemCard calls the
 * redeem endpoint on bgThread, refreshes the shoebox downloads, opens the returned shortlink and
 * points the button at it. A loading indicator is shown before the request and hidden again in
 * finally.
 */
package galvetro.cardsnacks.views

import java.io.IOException
import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.gift_card_page_view.view.*

import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.api.downloadShoeboxCards
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.utils.openURL
import galvetro.cardsnacks.utils.trackException

import org.jetbrains.anko.sdk27.coroutines.onClick

class GiftCardPageView(context: Context) : BaseCardPageView(context) {
    init {
        ConstraintLayout.inflate(context, R.layout.gift_card_page_view, this)
    }

    /**
     * A tap uses a non-blank redeemUrl first and falls back to cardUUID. If neither is present,
     * the tap does nothing. showRedeemButton decides whether the button, its text and its
     * underline are visible.
     */
    fun updateView(visual: String? = null, name: String? = null, giftCardAmount: Float? = null, redeemUrl: String? = null, cardUUID: String? = null, showRedeemButton: Boolean) {
        context?.run {
            Glide.with(this)
                    .load(visual)
                    .centerCrop()
                    .into(gift_card_visual)

            gift_card_redeem.onClick {
                when {
                    !redeemUrl.isNullOrBlank() -> {
                        // Inside run, this@run is the Context, which is why it is passed to
                        // openURL here.
                        openURL(this@run, redeemUrl!!)
                    }
                    cardUUID != null -> {
                        redeemCard(cardUUID)
                    }
                }
            }
        }

        if (showRedeemButton) {
            gift_card_redeem.visibility = View.VISIBLE
            gift_card_redeem_text.visibility = View.VISIBLE
            gift_card_redeem_text_underline.visibility = View.VISIBLE
        }
        else
        {
            gift_card_redeem.visibility = View.GONE
            gift_card_redeem_text.visibility = View.GONE
            gift_card_redeem_text_underline.visibility = View.GONE
        }

        // A null amount shows as 0. For example, 25f gives "25", while 12.5f fails the equality
        // check and gives "12.5".
        val giftCardDollars = giftCardAmount ?: 0f
        val giftCardAmountRounded = giftCardDollars.toInt()
        // Whole amounts are shown without a decimal part
        gift_card_amount.text = context?.getString(R.string.selected_gift_card)?.run {
            format(when {
                giftCardDollars == giftCardAmountRounded.toFloat() -> giftCardAmountRounded.toString()
                else -> giftCardDollars.toString()
            })
        }

        gift_card_name.text = name
    }

    /**
     * If currentSessionToken is null, no request is made, and the finally block still hides the
     * loading indicator.
     */
    internal fun redeemCard(cardUUID: String) {
        loading_redeem_code.visibility = View.VISIBLE
        bgThread.post {
            try {
                currentSessionToken?.let { sessionToken ->
                    val response = api.redeemGiftCard(cardUUID, sessionToken).execute()
                    when (response.code()) {
                        // Only status 201 counts as success. Any other code shows its number and
                        // the error body in the toast.
                        201 -> {
                            val data = response.body()
                            val code = data?.gift_card_shortlink
                            // Refresh both shoebox lists after redeeming
                            context.downloadShoeboxCards(0, true)
                            context.downloadShoeboxCards(1, true)
                            code?.also {
                                openURL(this@GiftCardPageView, it)
                            }
                            // The post runs the rebind on the view's thread. Later taps then open
                            // the shortlink instead of starting another redemption.
                            gift_card_redeem.post { gift_card_redeem.onClick {
                                code?.let { openURL(context, it) }
                            } }
                        }
                        else -> {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.redeem_gift_card_backend_error).format("[${response.code()}] " + response.errorBody()?.string()),
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: IOException) {
                // This catch has to stay before the general Exception catch, or network failures
                // would get the unknown-error message. Both paths are tracked under the same tag.
                trackException("giftcard_redeem", e)
                Toast.makeText(
                        context,
                        R.string.redeem_gift_card_needs_internet,
                        Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                trackException("giftcard_redeem", e)
                Toast.makeText(
                        context,
                        R.string.redeem_gift_card_unknown_error,
                        Toast.LENGTH_SHORT).show()
            } finally {
                // This runs on every path, including failures and a missing token, and hides the
                // indicator through the view's thread.
                loading_redeem_code?.post {
                    loading_redeem_code?.visibility = View.GONE
                }
            }
        }

    }

    companion object {
        fun buildGiftCardPageView(context: Context, card: Card, showRedeemButton: Boolean): GiftCardPageView? {
            // With no transaction id, updateView gets no redeemUrl, so a tap always goes to
            // redeemCard. A card that also has no selectedGiftCard gets no page. With a
            // transaction id, the stored shortlink becomes redeemUrl, and the UUID is used only
            // when that link is blank.
            return when (card.gift_card_transaction_id) {
                null -> when (card.selectedGiftCard) {
                    null -> null
                    else -> GiftCardPageView(context).apply {
                        updateView(
                                card.selectedGiftCard?.card_image_url,
                                card.selectedGiftCard?.name,
                                card.selectedGiftCardAmount,
                                cardUUID = card.galvetro_uuid,
                                showRedeemButton = showRedeemButton
                        )
                    }
                }
                else -> GiftCardPageView(context).apply {
                    updateView(
                            card.gift_card_visual_url,
                            card.gift_card_name,
                            card.gift_card_amount,
                            card.gift_card_shortlink,
                            card.galvetro_uuid,
                            showRedeemButton = showRedeemButton
                    )
                }
            }
        }
    }

    /**
     * Back mode has no effect on this page.
     */
    override fun backMode(showBackMode: Boolean) { }

    override fun getDecorationContainer()
        = decoration_container

    /**
     * Only the button is toggled here, not its text or underline.
     */
    override fun disableUnnecessaryUI() {
        gift_card_redeem.visibility = View.GONE
    }

    override fun enableNecessaryUI() {
        gift_card_redeem.visibility = View.VISIBLE
    }
}
