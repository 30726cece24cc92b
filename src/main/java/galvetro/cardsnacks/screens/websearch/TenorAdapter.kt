/*
 * Feeds Tenor search results to a RecyclerView, with a search header always at position 0 and one
 * GIF tile per result after it. submitTenorResultList wraps the results in ResultOrHeader items,
 * putting the header first. The adapter picks the view type by position, routes the header's
 * search and filter events to the Listener, and loads each tile's image with Glide. headerInstance
 * and initialSearchInput are state shared between view creation, binding and the public methods.
 */
package galvetro.cardsnacks.screens.websearch

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.tenor.TenorResult

import org.jetbrains.anko.sdk27.coroutines.onClick

class TenorAdapter (private val context: Context, private val listener: Listener)
    : ListAdapter<ResultOrHeader, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<ResultOrHeader>() {
    override fun areItemsTheSame(oldItem: ResultOrHeader, newItem: ResultOrHeader): Boolean {
        // Items match by result id; the header has a null result, so two headers compare as the
        // same item.
        return oldItem.result?.id == newItem.result?.id
    }

    override fun areContentsTheSame(oldItem: ResultOrHeader, newItem: ResultOrHeader): Boolean {
        // Contents count as unchanged when the URLs match; headers, both null, are always equal.
        return oldItem.result?.url == newItem.result?.url
    }
}) {

    interface Listener {
        fun onSearch (query: String)
        fun onGifSelected (gif: TenorResult)
        fun onFilterByGifs()
        fun onFilterByStickers()
    }

    // Set when the header view is created; until then reset has no effect.
    private var headerInstance: WebSearchHeader? = null

    // Written into the search box at the next header bind, then set to null.
    var initialSearchInput: String? = null

    fun reset () {
        headerInstance?.reset()
    }

    fun submitTenorResultList (results: List<TenorResult>?) {
        // The header always comes first, even for null results; for example, 3 results give 4
        // items and null gives 1.
        val items = mutableListOf<ResultOrHeader>(ResultOrHeader(true))
        if (results != null)
            items.addAll(results.map { ResultOrHeader(false, it) })

        super.submitList (items)
    }

    fun getCurrentTenorResultList (): ArrayList<TenorResult> {
        val result = arrayListOf<TenorResult>()

        // Skips the header, whose result is null, and keeps the results in display order.
        for (i in 0 until itemCount) {
            getItem(i).result?.let { result.add(it) }
        }

        return result
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_MEDIA = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_MEDIA)
            ViewHolder (GifView (context))
        else {
            // The header holder is kept so reset can reach it.
            headerInstance = WebSearchHeader (context)
            ViewHolder (headerInstance!!)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This relies on submitTenorResultList placing the header first.
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_MEDIA
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            val header = holder.itemView as WebSearchHeader

            header.findViewById<EditText>(R.id.search_input).setText(initialSearchInput)

            initialSearchInput = null

            header.setListener(object : WebSearchHeader.Listener {
                override fun onGifsSelected() {
                    listener.onFilterByGifs()
                }

                override fun onStickersSelected() {
                    listener.onFilterByStickers()
                }

                override fun onSearch(query: String) {
                    listener.onSearch(query)
                }
            })
        }
        else {
            // Positions past 0 always hold a result item, so result is not null here.
            val result = getItem(position).result!!

            val gifView = holder.itemView as GifView

            // Clears the recycled tile so it does not show the previous GIF while the new one
            // loads.
            gifView.findViewById<ImageView>(R.id.image).setImageDrawable(null)

            Glide.with(context)
                .load(result.media[0].gif_transparent?.url ?: result.media[0].gif?.url)
                .centerInside()
                .into(gifView.findViewById<ImageView>(R.id.image))

            // The handler is replaced on every bind, so the click reports the result now shown.
            gifView.onClick { listener.onGifSelected(result) }
        }
    }
}
