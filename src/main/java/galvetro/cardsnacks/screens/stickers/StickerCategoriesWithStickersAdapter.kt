/*
 * Shows a vertical list where each row is one sticker category, with its name and a horizontal
 * strip of that category's stickers. Each bind gives the row's strip a fresh
 * StickersInCategoryAdapter, feeds it the category's stickers and passes taps back out through
 * Listener as image URL strings. All the strips share one recycled view pool owned by this
 * adapter, so sticker views can move between categories.
 */
package galvetro.cardsnacks.screens.stickers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Sticker
import galvetro.cardsnacks.model.StickerCategory

class StickerCategoriesWithStickersAdapter(private val context: Context,private val listener: StickerCategoriesWithStickersAdapter.Listener) :
        ListAdapter<Pair<StickerCategory, List<Sticker>>, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Pair<StickerCategory, List<Sticker>>>() {
            override fun areItemsTheSame(oldItem: Pair<StickerCategory, List<Sticker>>, newItem: Pair<StickerCategory, List<Sticker>>): Boolean = oldItem == newItem

            override fun areContentsTheSame(oldItem: Pair<StickerCategory, List<Sticker>>, newItem: Pair<StickerCategory, List<Sticker>>): Boolean = oldItem == newItem

        }) {
    // Shared by every inner sticker strip through setRecycledViewPool below, and it lives as long
    // as this adapter.
    private val rvPool = RecyclerView.RecycledViewPool()

    interface Listener {
        fun onStickerSelected(sticker: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(CategoryStickerItemView(context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryStickers = getItem(position)
        val category = categoryStickers.first
        val stickers = categoryStickers.second
        val view = holder.itemView as CategoryStickerItemView
        view.apply {
            with(findViewById<TextView>(R.id.category_name)) { text = category.name }
            with(findViewById<RecyclerView>(R.id.stickers_list)) {

                // A new horizontal layout manager on each bind means a recycled row starts from
                // its first sticker instead of keeping the last category's layout state. A
                // prefetch count of 4 lets the strip prepare its first four stickers ahead of
                // time.
                val horizontalLayoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.stickers_list).context, LinearLayoutManager.HORIZONTAL, false)
                horizontalLayoutManager.initialPrefetchItemCount = 4
                layoutManager = horizontalLayoutManager

                adapter = StickersInCategoryAdapter(this.context, object : StickersInCategoryAdapter.Listener {
                    override fun onStickerSelected(sticker: Sticker) {
                        // Stickers whose image_url is null are ignored, so this listener only
                        // hears about taps that have a URL to pass.
                        sticker.image_url?.let{ this@StickerCategoriesWithStickersAdapter.listener.onStickerSelected(it)}

                    }

                }).apply {
                    // Jump back to the first sticker whenever stickers are added or removed
                    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                        override fun onChanged() {
                        }

                        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        }

                        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                        }

                        // The strip gets a new, empty adapter on every bind, so the first
                        // submitList arrives as an insert of all its stickers and also resets the
                        // strip to the start.
                        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                            view.findViewById<RecyclerView>(R.id.stickers_list).scrollToPosition(0)
                        }

                        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                            view.findViewById<RecyclerView>(R.id.stickers_list).scrollToPosition(0)
                        }

                        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {

                        }

                    }
                    )
                }
                (adapter as StickersInCategoryAdapter).submitList(stickers)
                setRecycledViewPool(rvPool)
            }
            visibility = View.VISIBLE
        }

    }
}
