/*
 * Builds a full-screen category picker. It pads the list for the navigation bar and feeds a
 * CategoriesAdapter from the view model's categoryTreeLiveData while lifecycleOwner is active. A
 * tapped row is first recorded in the view model through selectCategory, then reported to the
 * Listener. The back control only reports onCancel, and a null listener silently drops both
 * events.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.categories.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.CategoriesAdapter
import galvetro.cardsnacks.controllers.CategoriesViewModel
import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.setupAndroidUI
import org.jetbrains.anko.sdk27.coroutines.onClick

class CategoriesView(context: Context, private val viewModel: CategoriesViewModel, lifecycleOwner: LifecycleOwner, private val listener: Listener?) : RelativeLayout(context) {

    interface Listener {
        fun onCancel()
        fun onCategorySelected(category: Category?)
    }

    init {
        inflate(context, R.layout.categories, this)
        setupAndroidUI(this, navbarBackground = navbarBackground, statusbarBackground = statusbarBackground)

        // The bottom padding equals the navigation bar height, so the last rows can scroll clear
        // of that bar.
        category_list.setPadding(category_list.paddingLeft, category_list.paddingTop, category_list.paddingRight, getNavbarHeight(this))

        category_list.setHasFixedSize(true)
        category_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val adapter = CategoriesAdapter(context)
        adapter.listener = object : CategoriesAdapter.Listener {
            override fun onCategorySelected(category: Category?) {
                // A null category stores a null slug in the view model.
                selectCategory(category?.category_slug)
                listener?.onCategorySelected(category)
            }
        }
        category_list.adapter = adapter
        viewModel.allParentName = context.getString(R.string.categories_all)
        viewModel.categoryTreeLiveData.observe(lifecycleOwner, Observer { adapter.submitList(it) })

        back.onClick {
            listener?.onCancel()
        }
    }

    /**
     * Can be called from outside as well as from row taps. The scroll is posted so it runs after
     * pending layout, and the safe call skips it if category_list is not found.
     */
    fun selectCategory(categorySlug: String?) {
        viewModel.selectedCategory = categorySlug
        category_list?.post { category_list.scrollToPosition(0) }
    }
}
