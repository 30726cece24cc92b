/*
 * Shows a category tree as a list of three row kinds: parent headings, selectable categories and a
 * clear button. Each CategoryTreeNode's type picks its row kind through its enum ordinal, which
 * onCreateViewHolder maps back to a view holder. Taps go to the optional listener with the tapped
 * Category, or null for the clear button. Lists enter through submitList, whose copy lets the diff
 * run even when the caller reuses one list.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.controllers.CategoryTreeNode
import galvetro.cardsnacks.controllers.CategoryTreeType
import galvetro.cardsnacks.model.Category

import org.jetbrains.anko.sdk27.coroutines.onClick

class CategoriesAdapter(
        private val context: Context) : ListAdapter<CategoryTreeNode, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<CategoryTreeNode>() {
    /**
     * Rows count as the same item only when both type and slug match, so a parent and a category
     * sharing a slug stay separate rows.
     */
    override fun areItemsTheSame(oldItem: CategoryTreeNode, newItem: CategoryTreeNode): Boolean {
        return oldItem.type == newItem.type && oldItem.category.category_slug == newItem.category.category_slug
    }

    /**
     * A parent row redraws only when its name changes, while a category row also redraws when its
     * selected flag flips, for example after a tap moves the indicator. Any other pair, including
     * two clear buttons, counts as changed and is rebound.
     */
    override fun areContentsTheSame(oldItem: CategoryTreeNode, newItem: CategoryTreeNode): Boolean {
        if (oldItem.type == CategoryTreeType.PARENT && newItem.type == CategoryTreeType.PARENT)
            return oldItem.category.category_name == newItem.category.category_name
        else if (oldItem.type == CategoryTreeType.CATEGORY && newItem.type == CategoryTreeType.CATEGORY)
            return oldItem.category == newItem.category && oldItem.selected == newItem.selected
        else
            return false
    }
}) {
    // Set by the owner after construction; while it is null, taps do nothing.
    var listener: Listener? = null

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    // Any view type other than CATEGORY or PARENT builds the clear button row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == CategoryTreeType.CATEGORY.ordinal) {
            CategoryViewHolder(CategoryView(context))
        } else if (viewType == CategoryTreeType.PARENT.ordinal) {
            ParentViewHolder(ParentView(context))
        } else {
            ClearButtonViewHolder(ClearButtonView(context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.type) {
            CategoryTreeType.PARENT -> {
                ((holder.itemView) as ParentView).let {
                    it.findViewById<TextView>(R.id.parent_name).apply {
                        if (item.category.category_slug.isNotBlank()) {
                            // Inside apply, it still names the whole ParentView, so a blank slug
                            // hides the entire row, not just the text; the label shows the slug
                            // rather than the name.
                            it.visibility = View.VISIBLE
                            text = item.category.category_slug
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                }

            }
            CategoryTreeType.CATEGORY -> {
                val category = item.category
                ((holder.itemView) as CategoryView).apply {
                    val selected = item.selected

                    // A blank slug hides the row, and setting VISIBLE in this branch brings back a
                    // recycled view that was hidden before.
                    if (category.category_slug.isNotBlank()) {
                        visibility = View.VISIBLE
                        findViewById<TextView>(R.id.category_name).apply {
                            text = category.category_name
                        }

                        // Each bind sets a new click listener, so a recycled view reports the
                        // category now bound to it.
                        onClick {
                            listener?.onCategorySelected(category)
                        }
                        if (category.tag == "new_flag")
                            findViewById<TextView>(R.id.tag_new).visibility = View.VISIBLE
                        else
                            findViewById<TextView>(R.id.tag_new).visibility = View.GONE

                        findViewById<ImageView>(R.id.selected_indicator).visibility = if (selected) View.VISIBLE else View.GONE
                    } else {
                        visibility = View.GONE
                    }
                }

            }
            CategoryTreeType.CLEAR_BUTTON -> {
                holder.itemView.onClick {
                    listener?.onCategorySelected(null)
                }
            }
        }
    }


    interface Listener {
        fun onCategorySelected(category: Category?)
    }

    // ListAdapter ignores a list that is the same instance as the current one, so the copy makes
    // every call diff against the previous contents.
    override fun submitList(list: List<CategoryTreeNode>?) {
        super.submitList(list?.let { ArrayList(it) })
    }

}
