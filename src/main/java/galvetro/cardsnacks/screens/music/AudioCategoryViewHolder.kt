/*
 * A RecyclerView holder that wraps a single AudioCategoryView as its item view.
 */
package galvetro.cardsnacks.screens.music

class AudioCategoryViewHolder(v: AudioCategoryView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v)
