/*
 * Lists audio categories, each row holding a horizontal list of its tracks, plus rows whose
 * category has no slug that show an "add your own" button. Items are category-and-tracks pairs.
 * getItemViewType and onBindViewHolder test the same category_slug condition, so the view created
 * for a position matches the cast made when binding it. Track taps from the inner lists reach
 * Listener with the row's category added.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.AudioCategory
import galvetro.cardsnacks.model.AudioTrack

import org.jetbrains.anko.sdk27.coroutines.onClick

class MusicCategoriesWithMusicAdapter(private val context: Context,
                                      private val listener: Listener
): ListAdapter<Pair<AudioCategory, List<AudioTrack>>, RecyclerView.ViewHolder>(
  object: DiffUtil.ItemCallback<Pair<AudioCategory, List<AudioTrack>>>() {
    /**
     * Identity is whole-pair equality, so a category whose name or track list changed counts as a
     * different item. DiffUtil then removes and reinserts its row instead of rebinding it in
     * place.
     */
    override fun areItemsTheSame(oldItem: Pair<AudioCategory, List<AudioTrack>>, newItem:
    Pair<AudioCategory, List<AudioTrack>>): Boolean
        =  oldItem== newItem

    override fun areContentsTheSame(oldItem: Pair<AudioCategory, List<AudioTrack>>,
                                    newItem: Pair<AudioCategory, List<AudioTrack>>): Boolean
        = oldItem == newItem
  }
) {
  // One pool is shared by every inner track list, so track views that scroll off one category row
  // can be reused in another.
  private val rvPool = RecyclerView.RecycledViewPool()

  companion object {
    // These have the same values as the literals 0 and 1 used by getItemViewType and
    // onCreateViewHolder.
    private const val VIEW_TYPE_NORMAL = 0
    private const val VIEW_TYPE_ADD_BUTTON = 1
  }

  override fun getItemViewType(position: Int): Int {
    val item = getItem(position)
    // A null slug marks the button row: a pair whose slug is null gives 1 and an
    // AddYourOwnButtonView, and any non-null slug gives 0.
    return if( item.first.category_slug != null) 0 else 1
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return if( viewType == 0)
      ViewHolder(CategoryAudioTrackItemView(context))
    else
      ViewHolder(AddYourOwnButtonView(context))
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    val category = item.first
    val audioTracks = item.second
    // Category row
    if(category.category_slug != null ) {
      // The cast relies on getItemViewType having chosen a CategoryAudioTrackItemView for a
      // non-null slug.
      val v = holder.itemView as CategoryAudioTrackItemView
      v.findViewById<TextView>(R.id.category_name).text = category.category_name

          val stickersListView = v.findViewById<RecyclerView>(R.id.stickers_list)
          val llm = LinearLayoutManager(stickersListView.context, LinearLayoutManager.HORIZONTAL, false)
          // Lets the inner list prefetch four track views when its row is about to scroll into
          // view.
          llm.initialPrefetchItemCount = 4
          stickersListView.layoutManager = llm

          // Each bind installs a new inner adapter whose listener adds this row's category before
          // forwarding the tap.
          stickersListView.adapter =  MusicInCategoryAdapter(stickersListView.context,
              object : MusicInCategoryAdapter.Listener {
          override fun onAudioTrackSelected(audioTrack: AudioTrack, audioTrackView: AudioTrackView) {
            listener.onAudioTrackSelected(audioTrack, category, audioTrackView)
          }
        });
        stickersListView.adapter?.run {
          // After tracks are inserted into or removed from the inner list, it jumps back to its
          // first track.
          this.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
              v.findViewById<RecyclerView>(R.id.stickers_list).scrollToPosition(0)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
              v.findViewById<RecyclerView>(R.id.stickers_list).scrollToPosition(0)
            }

          })
        }

           ( stickersListView.adapter as MusicInCategoryAdapter).submitList(audioTracks)
           stickersListView.setRecycledViewPool(rvPool)

            v.visibility = View.VISIBLE

    } else {
      // "Add your own" button row
      val v = holder.itemView as AddYourOwnButtonView
      // This replaces any earlier click handler, so a recycled button view fires once per tap.
      v.onClick {
        listener.onAddYourOwnClicked()
      }
    }
  }

  interface Listener {
    fun onAudioTrackSelected(audioTrack: AudioTrack, audioCategory: AudioCategory, view: AudioTrackView)
    fun onAddYourOwnClicked()
  }


}
