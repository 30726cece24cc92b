/*
 * Holder wrapping a FilteredTitleView for the filtered card list's title row.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class FilteredTitleViewHolder(v: FilteredTitleView) : RecyclerView.ViewHolder(v)
