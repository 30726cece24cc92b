/*
 * A row holder that wraps a FilteredCardView for a RecyclerView adapter.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class FilteredCardViewHolder(v: FilteredCardView) : RecyclerView.ViewHolder(v)
