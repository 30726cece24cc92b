/*
 * ViewHolder typed to CategoryWithCardsView, which the adapter casts itemView back to.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class CategoryWithCardsViewHolder(v: CategoryWithCardsView) : RecyclerView.ViewHolder(v)
