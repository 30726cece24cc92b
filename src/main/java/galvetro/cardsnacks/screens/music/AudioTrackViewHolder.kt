/*
 * A RecyclerView holder wrapping an AudioTrackView for the adapter's track rows.
 */
package galvetro.cardsnacks.screens.music

class AudioTrackViewHolder(v: AudioTrackView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v)
