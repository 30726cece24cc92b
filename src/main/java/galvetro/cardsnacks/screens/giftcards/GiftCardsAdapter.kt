/*
 * Displays a mixed list of gift cards and section titles in one RecyclerView, telling them apart
 * by the sign of gift_card_id. ListAdapter diffs each submitted list against the previous one,
 * matching rows by gift_card_id and redrawing rows whose equals result differs. getItemViewType
 * and onBindViewHolder use the same id test, so the view casts during binding hold. Tapping a card
 * row passes its GiftCard to Listener.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.GiftCard

import org.jetbrains.anko.sdk27.coroutines.onClick

class GiftCardsAdapter(
    private val context: Context,
    private val listener: Listener
) : ListAdapter<GiftCard, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<GiftCard>() {
    override fun areItemsTheSame(oldItem: GiftCard, newItem: GiftCard): Boolean {
        return oldItem.gift_card_id == newItem.gift_card_id
    }

    override fun areContentsTheSame(oldItem: GiftCard, newItem: GiftCard): Boolean {
        return oldItem == newItem
    }
}) {
    interface Listener {
        fun onGiftCardSelected(giftCard: GiftCard)
    }

    companion object {
        const val VIEW_TYPE_GIFTCARD = 0
        const val VIEW_TYPE_TITLE = 1
    }

    override fun submitList(list: List<GiftCard>?) {
        // Submit a copy so the adapter keeps its own list instance
        super.submitList(list?.let { ArrayList(it) })
    }

    override fun getItemViewType(position: Int): Int {
        // Entries with a negative id are section titles
        return if (getItem(position).gift_card_id >= 0) {
            VIEW_TYPE_GIFTCARD
        } else {
            VIEW_TYPE_TITLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_GIFTCARD -> {
                GiftCardViewHolder(GiftCardView(context))
            }
            else -> {
                GiftCardsTitleViewHolder(GiftCardsTitleView(context))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item.gift_card_id >= 0) {
            val v = holder.itemView as GiftCardView
            // Resets the image so a recycled row does not show the previous card while Glide loads
            // the new one.
            v.findViewById<RoundedImageView>(R.id.image).setImageResource(R.drawable.ic_smile)
            v.findViewById<TextView>(R.id.name).text = item.name

            Glide
                .with(context)
                .load(item.card_image_url)
                .centerCrop()
                .into(v.findViewById<RoundedImageView>(R.id.image))
            // Set again on every bind so a recycled row reports the item it now shows.
            v.onClick {
                listener.onGiftCardSelected(item)
            }
        } else {
            (holder.itemView as GiftCardsTitleView).apply {
                this.findViewById<TextView>(R.id.title).let {
                    it.text = item.name
                }
            }
        }
    }
}
