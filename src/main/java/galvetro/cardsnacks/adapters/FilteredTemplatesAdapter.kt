/*
 * Feeds a RecyclerView with cards, optionally led by a category title row and always closed by a
 * web search row. submitList passes each list through ensureTitle and then ensureWebSearch, which
 * add placeholder cards with ids -2 and -1. getItemViewType turns those ids into view types,
 * onCreateViewHolder builds the matching view, and onBindViewHolder fills it and sends taps to
 * Listener.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.Category

import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.sdk27.coroutines.onClick

class FilteredTemplatesAdapter(private val context: Context,
                               private val listener: Listener,
                               var category: Category? = null) : ListAdapter<Card, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<Card>() {
            override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
                return oldItem.id == newItem.id
            }
            override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
                // The title row is never reported as unchanged, so each diff rebinds it and picks
                // up the current category name, which is not stored in the Card.
                if (oldItem.id == -2 || newItem.id == -2) {
                    return false
                }
                return oldItem.id == newItem.id && oldItem.tag == newItem.tag &&
                        oldItem.cover_thumbnail == newItem.cover_thumbnail &&
                        oldItem.cover_visual_url == newItem.cover_visual_url
            }
        }){
    interface Listener {
        fun onCardSelected(id: Int)
        fun onWebSearchSelected()
    }

    // When a category is set, this adds a placeholder with id -2 at the front unless the list
    // already starts with one. Because of that check, resubmitting the current list adds no second
    // title, and an empty list becomes just the title.
    private fun ensureTitle(list: List<Card>) : List<Card> {
        if (category == null) {
            return list
        }
        val first = list.firstOrNull()
        if (first != null && first.id == -2) {
            return list
        }
        val mutable = ArrayList<Card>()
        mutable.add(Card(id = -2))
        mutable.addAll(list)
        return mutable
    }

    // This adds a placeholder with id -1 at the end unless the list already ends with one, so even
    // an empty list shows the web search row. For example, with a category and cards [A, B], the
    // result is [title, A, B, web search].
    private fun ensureWebSearch(list: List<Card>) : List<Card> {
        val last = list.lastOrNull()
        if (last != null && last.id == -1) {
            return list
        }
        val mutable = ArrayList<Card>()
        mutable.addAll(list)
        mutable.add(Card(id = -1))
        return mutable
    }

    override fun submitList(list: List<Card>?) {
        super.submitList(list?.let { ensureTitle(it) }?.let { ensureWebSearch(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_CARD -> {
                val view = FilteredCardView(context)
                return FilteredCardViewHolder(view)
            }
            VIEW_TYPE_TITLE -> {
                val view = FilteredTitleView(context)
                return FilteredTitleViewHolder(view)
            }
            else -> {
                val view = FilteredWebSearchView(context)
                // The web search row carries no item data, so its click handler is set once here
                // rather than on every bind.
                view.onClick {
                    listener.onWebSearchSelected()
                }
                return FilteredWebSearchViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Web search rows (id -1) need no binding. The title row shows the category name, which is
        // empty when category is null.
        if (item.id == -2) {
            val view = holder.itemView as FilteredTitleView
            val name = view.findViewById<TextView>(R.id.category_name)
            name.text = category?.category_name
        }
        else if (item.id != -1) {
            val view = holder.itemView as FilteredCardView
            val image = view.findViewById<AppCompatImageView>(R.id.image)
            val tagview = view.findViewById<TextView>(R.id.tagview)
            if (item != null) {
                image.visibility = View.VISIBLE
                val tag = item.tag
                if (tag.isNullOrBlank()) {
                    tagview.visibility = View.GONE
                } else {
                    tagview.visibility = View.VISIBLE
                    // Underscores are dropped after upper-casing, so "top_pick" shows as
                    // "TOPPICK". "new" in any case is red, and every other tag is yellow.
                    tagview.text = tag.toUpperCase().replace("_", "")
                    when (tag.toLowerCase()) {
                        "new" -> {
                            tagview.textColorResource = R.color.cardsnacksRed
                        }
                        else -> {
                            tagview.textColorResource = R.color.cardsnacksYellow
                        }
                    }
                }

                view.onClick {
                    listener.onCardSelected(item.id)
                }
                // The thumbnail is preferred, and cover_visual_url is used only when the thumbnail
                // is null or blank.
                val url = if (item.cover_thumbnail.isNullOrBlank()) item.cover_visual_url else item.cover_thumbnail
                Glide.with(context).load(url).centerCrop().into(image)
            } else {
                image.visibility = View.GONE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item.id) {
            -2 -> VIEW_TYPE_TITLE
            -1 -> VIEW_TYPE_WEB_SEARCH
            else -> VIEW_TYPE_CARD
        }
    }

    companion object {
        const val VIEW_TYPE_CARD = 0
        const val VIEW_TYPE_WEB_SEARCH = 1
        const val VIEW_TYPE_TITLE = 2
    }
}
