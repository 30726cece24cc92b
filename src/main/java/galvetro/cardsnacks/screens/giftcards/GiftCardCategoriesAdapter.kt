/*
 * A RecyclerView ListAdapter that shows gift card categories, each as a GiftCardCategoryView with
 * a name and an optional icon, and reports a tapped row's name to its Listener. DiffUtil matches
 * rows by name and rebinds a row when the old and new objects are not equal. submitList copies
 * each incoming list into a new one before handing it on.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.GiftCardCategory

import org.jetbrains.anko.sdk27.coroutines.onClick

class GiftCardCategoriesAdapter(
		private val context: Context,
		private val listener: Listener
) : ListAdapter<GiftCardCategory, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<GiftCardCategory>() {
	/**
	 * Rows are matched by name, so a renamed category is diffed as one removal plus one insertion.
	 */
	override fun areItemsTheSame(oldItem: GiftCardCategory, newItem: GiftCardCategory): Boolean {
		return oldItem.name == newItem.name
	}

	override fun areContentsTheSame(oldItem: GiftCardCategory, newItem: GiftCardCategory): Boolean {
		// Relies on GiftCardCategory's equals; when it reports a difference for a same-named item,
		// that row is rebound.
		return oldItem == newItem
	}
}) {

	override fun submitList(list: MutableList<GiftCardCategory>?) {
		super.submitList(
				if (list != null) {
					// A fresh list instance means resubmitting the same, since-mutated list is
					// still diffed, because ListAdapter skips a submission identical to its
					// current list.
					mutableListOf<GiftCardCategory>().apply { addAll(list) }
				} else null
		)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftCardCategoryViewHolder {
		return GiftCardCategoryViewHolder(GiftCardCategoryView(context))
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		with (getItem(position)) category@{
			with (holder.itemView as GiftCardCategoryView) {
				findViewById<TextView>(R.id.category_name).apply {
					text = this@category.name
				}
				// Clearing the image when icon_url is null stops a recycled view from keeping the
				// previous category's icon.
				if (this@category.icon_url != null) {
					Glide.with(this@GiftCardCategoriesAdapter.context)
							.load(this@category.icon_url)
							.centerCrop()
							.into(findViewById<AppCompatImageView>(R.id.category_icon))
				} else {
					findViewById<AppCompatImageView>(R.id.category_icon).setImageDrawable(null)
				}
				// Each bind replaces the click handler, so a recycled view reports the category
				// currently bound to it.
				onClick {
					listener.onCategorySelected(this@category?.name)
				}
			}
		}
	}

	interface Listener {
		fun onCategorySelected(name: String?)
	}

}
