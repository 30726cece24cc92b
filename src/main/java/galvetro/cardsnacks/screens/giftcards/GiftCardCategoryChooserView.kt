/*
 * Shows a full-screen list of gift card categories fetched from the API, and reports the user's
 * choice or dismissal through Listener. Each constructor inflates the layout, wires the back
 * button and the RecyclerView, then starts loadCategories. That method runs the request on
 * bgThread and posts either the result or an error dialog back to the UI thread. Taps go from
 * GiftCardCategoriesAdapter through the lazy adapter's callback to whichever Listener is set at
 * that moment.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.showDialog

import org.jetbrains.anko.sdk27.coroutines.onClick

class GiftCardCategoryChooserView : RelativeLayout {

    /**
     * Read when an event happens rather than captured, so it can be assigned after construction;
     * events are dropped while it is null.
     */
    var listener: Listener? = null

    /**
     * Created on its first use in a constructor body, when context is already set; null categories
     * from the adapter are dropped before reaching listener.
     */
    private val giftCardCategoriesAdapter: GiftCardCategoriesAdapter by lazy {
        val listener: GiftCardCategoriesAdapter.Listener =
            object : GiftCardCategoriesAdapter.Listener {
                override fun onCategorySelected(category: String?) {
                    category?.let { this@GiftCardCategoryChooserView.listener?.onCategorySelected(it) }
                }
            }
        GiftCardCategoriesAdapter(context, listener)
    }

    constructor(context: Context?) : super(context) {
        RelativeLayout.inflate(context, R.layout.gift_card_category_chooser, this)
        // Bottom padding equal to the navigation bar height keeps the last rows from sitting under
        // the bar.
        findViewById<RecyclerView>(R.id.gift_card_categories_list).setPadding(
            0, 0, 0, getNavbarHeight(this)
        )
        findViewById<ImageView>(R.id.categories_back).onClick {
            listener?.onClosed()
        }

        findViewById<RecyclerView>(R.id.gift_card_categories_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = giftCardCategoriesAdapter
        }

        // The request starts as soon as the view is built, before a caller can set listener.
        loadCategories()
    }

    /**
     * All three constructors repeat the same setup, so a change must be made in each one.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        RelativeLayout.inflate(context, R.layout.gift_card_category_chooser, this)
        findViewById<RecyclerView>(R.id.gift_card_categories_list).setPadding(
            0, 0, 0, getNavbarHeight(this)
        )
        findViewById<ImageView>(R.id.categories_back).onClick {
            listener?.onClosed()
        }

        findViewById<RecyclerView>(R.id.gift_card_categories_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = giftCardCategoriesAdapter
        }
        loadCategories()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        RelativeLayout.inflate(context, R.layout.gift_card_category_chooser, this)
        findViewById<RecyclerView>(R.id.gift_card_categories_list).setPadding(
            0, 0, 0, getNavbarHeight(this)
        )
        findViewById<ImageView>(R.id.categories_back).onClick {
            listener?.onClosed()
        }

        findViewById<RecyclerView>(R.id.gift_card_categories_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = giftCardCategoriesAdapter
        }
        loadCategories()
    }

    private fun loadCategories() {
        // execute() blocks until the response arrives, so the call runs on bgThread rather than
        // the UI thread.
        bgThread.post {
            try {
                val resp = api
                    .getGiftCardCategories()
                    .execute()
                // Any status other than 200 leaves the list unchanged and shows no error.
                if (resp.code() == 200) {
                    val list = resp.body()?.gift_card_categories
                    // Hand the result back to the UI thread
                    findViewById<RecyclerView>(R.id.gift_card_categories_list)?.post {
                        // The copy gives the adapter its own list; a missing body or field submits
                        // null.
                        giftCardCategoriesAdapter.submitList(list?.toMutableList())
                    }
                }
            } catch (e: Exception) {
                // Only thrown exceptions, such as network failures, reach this dialog, and the
                // exception message is included in the text.
                post { showDialog(
                    content = context.getString(R.string.error_getting_gift_card_categories, e.message)
                ) }
            }
        }
    }

    interface Listener {
        fun onCategorySelected(category: String)
        fun onClosed()
    }
}
