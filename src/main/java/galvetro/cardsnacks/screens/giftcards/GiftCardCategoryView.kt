/*
 * Row view for one gift card category, inflating its item layout into itself.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class GiftCardCategoryView(context: Context?) : RelativeLayout(context) {

    init {
        RelativeLayout.inflate(context, R.layout.gift_card_category_view, this)
    }

}
