package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ViewHolder containing a custom card_view layout
 */
class CardViewHolder(v: CardView) : RecyclerView.ViewHolder(v)
