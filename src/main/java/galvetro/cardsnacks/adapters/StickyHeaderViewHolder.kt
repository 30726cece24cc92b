/*
 * Holder that wraps a StickyHeaderView so the adapter can recycle header rows.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class StickyHeaderViewHolder(v: StickyHeaderView) : RecyclerView.ViewHolder(v)
