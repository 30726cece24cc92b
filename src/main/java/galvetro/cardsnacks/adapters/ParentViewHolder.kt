/*
 * Holder that wraps a ParentView so a RecyclerView adapter can recycle it.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class ParentViewHolder(v: ParentView) : RecyclerView.ViewHolder(v)
