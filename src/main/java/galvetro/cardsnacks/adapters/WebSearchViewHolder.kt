/*
 * Holder that wraps a WebSearchView for use in a RecyclerView adapter.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class WebSearchViewHolder(v: WebSearchView) : RecyclerView.ViewHolder(v)
