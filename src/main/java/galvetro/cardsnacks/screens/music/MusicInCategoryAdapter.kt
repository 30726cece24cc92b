/*
 * Shows one category's tracks as AudioTrackView items and reports a tap on any of them, together
 * with the tapped view, through Listener. Lists arrive through submitList, and DiffUtil compares
 * them first by track id, then by full equality.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.model.AudioTrack

import org.jetbrains.anko.sdk27.coroutines.onClick

class MusicInCategoryAdapter(private val context: Context,
                             private val listener: Listener
): ListAdapter<AudioTrack, RecyclerView.ViewHolder>(
    object: DiffUtil.ItemCallback<AudioTrack>() {
      /**
       * The same id means the same track, so a changed track with an unchanged id is rebound in
       * place rather than removed and reinserted.
       */
      override fun areItemsTheSame(oldItem: AudioTrack, newItem: AudioTrack): Boolean {
        return oldItem.id == newItem.id
      }

      override fun areContentsTheSame(
          oldItem: AudioTrack,
          newItem: AudioTrack
      ): Boolean {
        return oldItem == newItem
      }
    }
) {

  interface Listener {
    fun onAudioTrackSelected(audioTrack: AudioTrack, audioTrackView: AudioTrackView)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioTrackViewHolder {
    return AudioTrackViewHolder(AudioTrackView(context))
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val audioTrack = getItem(position)

    val v = (holder.itemView as AudioTrackView)
    v.setData(audioTrack)
    // The handler captures this bind's track, and setting it again on a recycled view replaces the
    // old one.
    v.onClick {
      listener.onAudioTrackSelected(audioTrack, v)
    }

  }

}
