/*
 * RecyclerView holder that wraps one GiftCardsTitleView section header.
 */
package galvetro.cardsnacks.screens.giftcards

import androidx.recyclerview.widget.RecyclerView

class GiftCardsTitleViewHolder(v: GiftCardsTitleView) : RecyclerView.ViewHolder(v)
