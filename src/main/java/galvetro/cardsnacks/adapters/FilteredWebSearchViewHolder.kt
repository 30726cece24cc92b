/*
 * Holder wrapping a FilteredWebSearchView for the filtered list's web search row.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class FilteredWebSearchViewHolder(v: FilteredWebSearchView) : RecyclerView.ViewHolder(v)
