/*
 * Turns a list of AudioCategory items into RecyclerView rows: a category row when the item's slug
 * is non-null, otherwise a clear-selection button. ListAdapter diffs each submitted list using
 * plain equality for both identity and contents, so an edited category is treated as a removal
 * plus an insertion. Taps go to the single listener field: a category row passes its item, and the
 * clear button passes null.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.AudioCategory

import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick

class MusicCategoriesAdapter(private val context: Context) : ListAdapter<AudioCategory, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<AudioCategory>() {
    override fun areItemsTheSame(oldItem: AudioCategory, newItem: AudioCategory) = oldItem == newItem
    override fun areContentsTheSame(oldItem: AudioCategory, newItem: AudioCategory) = oldItem == newItem
}) {
    interface Listener {
        fun onCategorySelected(category: AudioCategory?)
    }

    // Each tap reaches this through a safe call, so taps are ignored until an owner sets it.
    var listener: Listener? = null

    companion object {
        private const val VIEW_TYPE_CATEGORY = 0
        private const val VIEW_TYPE_CLEARBUTTON = 1
    }

    // Items without a slug are rendered as the "clear selection" button.
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).category_slug != null) VIEW_TYPE_CATEGORY else VIEW_TYPE_CLEARBUTTON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_CATEGORY -> AudioCategoryViewHolder(AudioCategoryView(context))
        else -> ClearButtonViewHolder(ClearButtonView(context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // This re-checks the slug rather than the holder's view type; the cast below holds because
        // getItemViewType picks the category holder for exactly this case.
        if (item.category_slug != null) {
            val view = holder.itemView as AudioCategoryView
            // A null or blank URL hides the icon; otherwise it is made visible again, because a
            // recycled view may still be GONE from an earlier item.
            if (item.icon_url.isNullOrBlank()) {
                view.find<ImageView>(R.id.category_icon).visibility = View.GONE
            } else {
                view.find<ImageView>(R.id.category_icon).visibility = View.VISIBLE
                Glide.with(view).load(item.icon_url).centerInside().into(view.find<ImageView>(R.id.category_icon))
            }
            // A slug that is empty or only whitespace still gets a category row, but the whole row
            // is hidden.
            if (!item.category_slug.isBlank()) {
                view.visibility = View.VISIBLE
                view.find<TextView>(R.id.category_name).text = item.category_name
                view.find<View>(R.id.button).onClick {
                    listener?.onCategorySelected(item)
                }
            } else {
                view.visibility = View.GONE
            }
        } else {
            holder.itemView.onClick {
                listener?.onCategorySelected(null)
            }
        }
    }
}
