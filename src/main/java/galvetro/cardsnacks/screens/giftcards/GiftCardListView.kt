/*
 * Lays out a filter bar, a loading overlay and a two-column grid of gift cards, and starts loading
 * them as soon as it is built. The server's list is kept whole in giftCards. showGiftCards
 * rebuilds the visible list from it and searchInput each time, putting a title row first. Network
 * work runs on bgThread, and every view or list change is posted back to the view's thread. Taps
 * on cards and on the filter button are forwarded to listener, which may be set after
 * construction.
 */
package galvetro.cardsnacks.screens.giftcards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackException

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The gift cards from api.getGiftCards(), shown two per row under a title row, narrowed to one
 * category by setSearchInput. A tap on a card or on the filter button goes to listener.
 */
class GiftCardListView : RelativeLayout {

    interface Listener {
        fun onGiftCardSelected(giftCard: GiftCard)
        fun onFilterRequested()
    }

    var listener: Listener? = null

    /**
     * Every gift card the server returned, in its order; filtering never drops them from here.
     */
    private var giftCards: List<GiftCard> = emptyList()
    private var searchInput: String? = null

    /**
     * Created the first time setUp touches it. Each tap is forwarded to whatever listener is set
     * at that moment.
     */
    private val giftCardsAdapter: GiftCardsAdapter by lazy {
        GiftCardsAdapter(context, object : GiftCardsAdapter.Listener {
            override fun onGiftCardSelected(giftCard: GiftCard) {
                listener?.onGiftCardSelected(giftCard)
            }
        })
    }

    constructor(context: Context) : super(context) { setUp() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { setUp() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { setUp() }

    private fun setUp() {
        inflate(context, R.layout.gift_card_list_view, this)
        findViewById<TextView>(R.id.gift_card_filter).onClick { listener?.onFilterRequested() }
        findViewById<ImageView>(R.id.gift_card_filter_clear).onClick { setSearchInput(null) }
        findViewById<RecyclerView>(R.id.gift_cards).apply {
            // Bottom padding of the navigation bar's height lets the last row scroll clear of the
            // bar.
            setPadding(paddingLeft, paddingTop, paddingRight, getNavbarHeight(this))
            // Title rows take the whole width, gift cards half of it.
            layoutManager = GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int =
                        if (giftCardsAdapter.getItemViewType(position) == GiftCardsAdapter.VIEW_TYPE_TITLE) 2 else 1
                }
            }
            adapter = giftCardsAdapter
        }
        // Each constructor calls setUp once, so each view instance loads the list once.
        loadGiftCards()
    }

    /**
     * Shows only the gift cards listed under this category (their comma-separated categories);
     * null or blank shows them all.
     */
    fun setSearchInput(category: String?) {
        searchInput = category
        showGiftCards()
    }

    fun reset() {
        setSearchInput(null)
        findViewById<RecyclerView>(R.id.gift_cards).scrollToPosition(0)
    }

    private fun showGiftCards() {
        val category = searchInput
        val shown = if (category.isNullOrBlank()) giftCards
            else giftCards.filter { giftCard -> giftCard.categories?.split(",")?.any { it.trim() == category } == true }
        findViewById<ImageView>(R.id.gift_card_filter_clear).visibility = if (category.isNullOrBlank()) View.GONE else View.VISIBLE
        // The empty message needs loaded gift cards that all miss the filter. Before loading, or
        // after an empty response, it stays hidden.
        findViewById<TextView>(R.id.gift_cards_empty).visibility = if (shown.isEmpty() && giftCards.isNotEmpty()) View.VISIBLE else View.GONE
        // The title row is a GiftCard with the default negative id, as GiftCardsAdapter expects.
        val title = GiftCard(name = if (category.isNullOrBlank()) context.getString(R.string.cards_all_gift_cards) else category)
        // With no gift cards at all, the title row is left out too.
        giftCardsAdapter.submitList(if (giftCards.isEmpty()) emptyList() else listOf(title) + shown)
    }

    private fun loadGiftCards() {
        findViewById<FrameLayout>(R.id.gift_cards_list_loading).visibility = View.VISIBLE
        bgThread.post {
            try {
                val response = api.getGiftCards().execute()
                if (response.code() == 200) {
                    // A 200 with no body is treated as an empty list.
                    val list = response.body() ?: emptyList()
                    // giftCards is only ever written on the view's thread, here.
                    post {
                        giftCards = list
                        showGiftCards()
                    }
                } else {
                    // On a non-200 status the list is unchanged, and the dialog shows the code in
                    // brackets, e.g. "[500]".
                    post { showDialog(content = context.getString(R.string.cards_error_getting_gift_cards, "[${response.code()}]")) }
                }
            } catch (e: Exception) {
                trackException("giftcards_load", e)
                post { showDialog(content = context.getString(R.string.cards_error_getting_gift_cards, e.message)) }
            } finally {
                // Runs on every outcome and is queued after the result or error post, so the
                // spinner hides after it.
                post { findViewById<FrameLayout>(R.id.gift_cards_list_loading).visibility = View.GONE }
            }
        }
    }
}
