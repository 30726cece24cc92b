/*
 * Row view for one gift card, inflating the layout whose image and name GiftCardsAdapter fills.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class GiftCardView(context: Context?) : RelativeLayout(context) {

    init {
        RelativeLayout.inflate(context, R.layout.gift_card_view, this)
    }
}
