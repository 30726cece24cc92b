/*
 * Fills one category's horizontal strip. Each sticker cell loads its image with Glide and reports
 * taps to Listener with the whole Sticker.
 */
package galvetro.cardsnacks.screens.stickers

import android.content.Context
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Sticker

import org.jetbrains.anko.sdk27.coroutines.onClick

class StickersInCategoryAdapter(private val context: Context,private val listener: Listener):ListAdapter<Sticker,RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Sticker>(){
    /**
     * Identity is the id and content is full equality, so a sticker that keeps its id but changes
     * other fields is rebound in place.
     */
    override fun areItemsTheSame(oldItem: Sticker, newItem: Sticker): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Sticker, newItem: Sticker): Boolean = oldItem == newItem

}){
    interface Listener{
        fun onStickerSelected(sticker: Sticker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder = StickerViewHolder(StickerView(context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sticker = getItem(position)
        holder.itemView.apply {
            // centerInside scales the image down to fit the cell without cropping, and never
            // scales it up.
            Glide.with(this@StickersInCategoryAdapter.context).load(sticker.image_url).centerInside().into(findViewById<AppCompatImageView>(R.id.sticker_image) )
            // This is set on every bind and replaces the previous handler, so a recycled cell
            // reports the sticker it currently shows.
            onClick { listener.onStickerSelected(sticker) }
        }

    }
}
