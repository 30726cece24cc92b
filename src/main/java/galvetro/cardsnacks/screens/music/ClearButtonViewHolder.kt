/*
 * Wraps a ClearButtonView so a RecyclerView can show it as a row, adding no state of its own.
 */
package galvetro.cardsnacks.screens.music

class ClearButtonViewHolder(v: ClearButtonView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v)
