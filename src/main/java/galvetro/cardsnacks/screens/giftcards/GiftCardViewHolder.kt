/*
 * RecyclerView holder that wraps one GiftCardView row for GiftCardsAdapter.
 */
package galvetro.cardsnacks.screens.giftcards

import androidx.recyclerview.widget.RecyclerView

class GiftCardViewHolder(v: GiftCardView) : RecyclerView.ViewHolder(v)
