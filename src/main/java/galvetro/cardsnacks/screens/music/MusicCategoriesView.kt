/*
 * Shows a full-screen list of audio categories and reports the user's choice, or a cancel, to the
 * Listener given at construction. Init inflates the layout, applies the system-bar setup, and
 * attaches a lazily built MusicCategoriesAdapter to the list. Adapter taps pass through this view
 * before they reach the outer listener. Each selection, including the clear button's null, records
 * the slug and scrolls the list to the top, and inserts or removes in the adapter's data scroll it
 * to the top too.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.music_categories.view.*

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.AudioCategory
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.setupAndroidUI

import org.jetbrains.anko.sdk27.coroutines.onClick

class MusicCategoriesView(context: Context, private val listener : Listener?) : RelativeLayout(context) {
    interface Listener {
        fun onCategorySelected(category: AudioCategory?)
        fun onCancel()
    }

    /**
     * Slug of the last chosen category, or null after the clear button.
     */
    private var selectedCategory: String? = null

    /**
     * First accessed in init when it is attached to category_list, so the observer is registered
     * before any list can be submitted.
     */
    val adapter by lazy {
        MusicCategoriesAdapter(context).apply {
            // Jump back to the top whenever items are added or removed.
            registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    category_list.scrollToPosition(0)
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    category_list.scrollToPosition(0)
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                }

            })
        }
    }

    init {
        inflate(context, R.layout.music_categories, this)
        setupAndroidUI(this, navbarBackground, statusbarBackground)
        category_list.run {
            // The bottom padding equals the navigation bar height so the last rows can scroll
            // clear of it; the other sides keep their layout padding.
            setPadding(paddingLeft, paddingTop, paddingRight, getNavbarHeight(this@MusicCategoriesView))
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@MusicCategoriesView.adapter.apply {
                this.listener = object : MusicCategoriesAdapter.Listener {
                    override fun onCategorySelected(category: AudioCategory?) {
                        selectCategory(category?.category_slug)
                        this@MusicCategoriesView.listener?.onCategorySelected(category)
                    }
                }
            }
        }

        back.onClick {
            listener?.onCancel()
        }
    }

    fun selectCategory(categorySlug: String?) {
        selectedCategory = categorySlug
        // post queues the scroll on the view's message queue, so it runs after work already
        // pending, such as a layout pass.
        category_list?.post {
            category_list.scrollToPosition(0)
        }
    }
}
