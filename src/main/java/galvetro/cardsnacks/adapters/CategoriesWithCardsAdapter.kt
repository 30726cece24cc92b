/*
 * Lists categories vertically, each row holding a title, an open button and its own horizontal
 * RecyclerView of cards. Every bind builds a fresh CardsInCategoryAdapter for the row's slug and
 * forwards its callbacks to the single listener, adding the row's Category where the card callback
 * has none. All inner lists share one RecycledViewPool, so card views that leave one row can be
 * reused in another.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Category

import org.jetbrains.anko.sdk27.coroutines.onClick

class CategoriesWithCardsAdapter(
        private val context: Context,
        private val lifecycleOwner: LifecycleOwner,
        private val listener: Listener) : ListAdapter<Category, CategoryWithCardsViewHolder>(object : DiffUtil.ItemCallback<Category>() {
    override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean {
        return oldItem.category_slug == newItem.category_slug
    }

    /**
     * Only the name is compared, so changes to other Category fields do not rebind a row already
     * on screen.
     */
    override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
        return oldItem.category_name == newItem.category_name
    }
}) {
    // Shared by every nested card list and created once, so it lives as long as this adapter.
    private val rvPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryWithCardsViewHolder {
        return CategoryWithCardsViewHolder(CategoryWithCardsView(context))
    }

    override fun onBindViewHolder(holder: CategoryWithCardsViewHolder, position: Int) {
        val view = (holder.itemView as CategoryWithCardsView)
        val item = getItem(position)

        view.findViewById<TextView>(R.id.category_name).apply {
            text = item.category_name
        }
        view.findViewById<View>(R.id.open_category_button).onClick {
            listener.onCategorySelected(item)
        }

        // The layout manager and adapter are replaced on each bind, so a recycled row drops the
        // cards of its previous category.
        view.findViewById<RecyclerView>(R.id.card_list).apply {
            val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Number of cards the nested list prefetches when its row is about to scroll into
            // view.
            lm.initialPrefetchItemCount=4
            layoutManager = lm
            adapter = CardsInCategoryAdapter(context, lifecycleOwner, item.category_slug, object : CardsInCategoryAdapter.Listener {
                override fun onCardSelected(id: Int) {
                    listener.onCardSelected(id)
                }

                override fun onWebSearchSelected() {
                    listener.onWebSearchSelected(item)
                }
            }).apply {
                // Inserts and removals in a row's card list scroll it back to the first card; the
                // other change notices are ignored.
                this.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
                    override fun onChanged() {
                    }

                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        view.findViewById<RecyclerView>(R.id.card_list).apply {
                            scrollToPosition(0)
                        }
                    }

                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                        view.findViewById<RecyclerView>(R.id.card_list).apply {
                            scrollToPosition(0)
                        }
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                    }

                    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    }
                })
            }
            setRecycledViewPool(rvPool)

        }


    }

    interface Listener {
        fun onCategorySelected(item: Category)
        fun onCardSelected(id: Int)
        fun onWebSearchSelected(category: Category)
    }

    override fun submitList(list: List<Category>?) {
        super.submitList(list?.let { ArrayList(it) })
    }

    // Linear scan of the current list: a null slug or no match returns null, and if slugs repeat,
    // the first match wins.
    fun findCategory(slug: String?): Category? {
        if (slug != null)
            for (i in 0 until itemCount) {
                val item = getItem(i)
                if (item.category_slug == slug)
                    return item
            }
        return null
    }
}
