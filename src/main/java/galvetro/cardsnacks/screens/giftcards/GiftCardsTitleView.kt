/*
 * Section header row view whose title text GiftCardsAdapter sets.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class GiftCardsTitleView(context: Context?) : RelativeLayout(context) {

    init {
        RelativeLayout.inflate(context, R.layout.gift_cards_title, this)
    }

}
