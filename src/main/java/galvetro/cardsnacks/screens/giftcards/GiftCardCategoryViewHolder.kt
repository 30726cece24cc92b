/*
 * RecyclerView holder that wraps one GiftCardCategoryView row.
 */
package galvetro.cardsnacks.screens.giftcards

import androidx.recyclerview.widget.RecyclerView

class GiftCardCategoryViewHolder(v: GiftCardCategoryView) : RecyclerView.ViewHolder(v)
