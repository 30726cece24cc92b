package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.CardSnacksDatabase

import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * RecyclerView Adapter that binds to a [CardViewHolder] to bind cards from
 * a local room database into the card_view layout
 */
class CardsInCategoryAdapter(
    private val context: Context,
    lifecycleOwner: LifecycleOwner,
    categorySlug : String,
    private val listener : Listener
) :
    ListAdapter<Card, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Card>() {
        override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Contents count as equal when every field shown in the row matches.
            return oldItem.id == newItem.id &&
                    oldItem.tag == newItem.tag &&
                    oldItem.cover_thumbnail == newItem.cover_thumbnail &&
                    oldItem.cover_visual_url == newItem.cover_visual_url
        }
    }) {

    companion object {
        const val VIEW_TYPE_CARD = 0
        const val VIEW_TYPE_WEB_SEARCH = 1
    }

    interface Listener {
        fun onCardSelected(id:Int)
        fun onWebSearchSelected()
    }

    init {
        // Every database change resubmits the list; observation stops with lifecycleOwner.
        CardSnacksDatabase.getInstance().mainDao.getCardsByCategorySlug(categorySlug).observe(lifecycleOwner, Observer { it ->
            if(!it.isEmpty()){
                //Append a placeholder card that is shown as the web search item
                val list = ArrayList<Card>()
                list.addAll(it)
                // The id -1 marks a placeholder that getItemViewType maps to the web search item;
                // it is appended last and only when the category has cards.
                list.add(Card(id = -1))
                this.submitList(list)
            }else{
                this.submitList(it)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than VIEW_TYPE_CARD gets the web search view.
        return if(viewType!= VIEW_TYPE_CARD) {
            val searchView = WebSearchView(context)
            searchView.onClick {
                listener.onWebSearchSelected()
            }
            WebSearchViewHolder(searchView)
        }else
            CardViewHolder(CardView(context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = getItem(position)

        // The -1 placeholder holds a WebSearchView, so casting it to CardView would fail; it needs
        // no binding.
        if(card.id!=-1) {
            val view = (holder.itemView as CardView)
            val image = view.findViewById<AppCompatImageView>(R.id.image)
            val tagView = view.findViewById<TextView>(R.id.tagview)

            if (card != null) {
                image.visibility = View.VISIBLE

                //If the card is tagged then show the tag in the view
                if (card.tag != null&&!card.tag!!.isNullOrBlank()) {
                    tagView.visibility = View.VISIBLE
                    // Shown uppercase without underscores, e.g. "best_seller" becomes
                    // "BESTSELLER".
                    tagView.text = card.tag!!.toUpperCase().replace("_","")

                    // "new" in any letter case is red; every other tag is yellow.
                    if(card.tag!!.toLowerCase()=="new")tagView.textColorResource = R.color.cardsnacksRed
                    else tagView.textColorResource = R.color.cardsnacksYellow
                }
                else{
                    tagView.visibility = View.GONE
                }

                //Add on click listener to the view
                view.onClick {
                    listener.onCardSelected(card.id)
                }

                //Load the thumbnail into the image view, or the cover visual if there is no thumbnail
                Glide.with(context).load(
                    if(card.cover_thumbnail.isNullOrBlank()) card.cover_visual_url else card.cover_thumbnail
                ).centerCrop().into(image)

            } else {
                //If the view is Holding a null card hide it
                image.visibility = View.GONE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val card = getItem(position)
        return if(card.id== -1) VIEW_TYPE_WEB_SEARCH else VIEW_TYPE_CARD
    }

}
