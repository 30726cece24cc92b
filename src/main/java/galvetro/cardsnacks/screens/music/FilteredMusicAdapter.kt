/*
 * Shows a filtered list of audio tracks as one category title row followed by track rows.
 * ListAdapter diffs submitted lists by track id for identity and by equality for content. The
 * first list element supplies the title's category text rather than a track row. Taps on track
 * rows go to the Listener with the tapped track and its view.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.AudioTrack

import org.jetbrains.anko.sdk27.coroutines.onClick

class FilteredMusicAdapter(
  private val context: Context,
  private val listener: Listener
) : ListAdapter<AudioTrack, androidx.recyclerview.widget.RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<AudioTrack>() {
  override fun areItemsTheSame(oldItem: AudioTrack, newItem: AudioTrack): Boolean = oldItem.id == newItem.id

  override fun areContentsTheSame(oldItem: AudioTrack, newItem: AudioTrack): Boolean = oldItem == newItem
}) {

  interface Listener {
    fun onAudioTrackSelected(audioTrack: AudioTrack, audioTrackView: AudioTrackView)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder = if (viewType == VIEW_TYPE_TRACK) {
    AudioTrackViewHolder(AudioTrackView(context))
  } else {
    AudioCategoryTitleViewHolder(AudioCategoryTitleView(context))
  }

  // Position 0 is always the title, so a list [a, b, c] shows a's category as the title, then b
  // and c as tracks.
  override fun getItemViewType(position: Int): Int = if (position == 0) VIEW_TYPE_TITLE else VIEW_TYPE_TRACK

  override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
    val audioTrack = getItem(position)
    if (position == 0) {
      (holder.itemView as AudioCategoryTitleView).findViewById<TextView>(R.id.category_title).text = audioTrack.category
    } else {
      val view = holder.itemView as AudioTrackView
      view.setData(audioTrack)
      // Each bind sets a fresh click handler that captures this position's track, so a recycled
      // view reports its current track.
      view.onClick { listener.onAudioTrackSelected(audioTrack, view) }
    }
  }

  companion object {

    private const val VIEW_TYPE_TRACK = 0
    private const val VIEW_TYPE_TITLE = 1
  }
}
