package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ViewHolder containing a custom card_in_shoebox_view layout
 */
class CardInShoeboxViewHolder(v: CardInShoeboxView) : RecyclerView.ViewHolder(v)
