/*
 * Wraps a ContactIndexView as the row holder that ContactIndexAdapter creates.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class ContactIndexViewHolder(v:ContactIndexView) : RecyclerView.ViewHolder(v)
