/*
 * ViewHolder that takes only a CategoryView, so the adapter's cast of itemView holds.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class CategoryViewHolder(v: CategoryView) : RecyclerView.ViewHolder(v)
