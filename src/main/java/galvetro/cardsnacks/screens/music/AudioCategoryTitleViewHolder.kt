/*
 * A RecyclerView holder wrapping an AudioCategoryTitleView, used for the adapter's first row.
 */
package galvetro.cardsnacks.screens.music

class AudioCategoryTitleViewHolder(v: AudioCategoryTitleView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v)
