package galvetro.cardsnacks.screens.websearch

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.tenor.TenorResult
import galvetro.cardsnacks.tenor.getApi
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.trackException

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * GIF search over the Tenor client: trending GIFs until something is searched, a GIF/sticker
 * filter, and further pages loaded (from the response's next position) as the list nears its end.
 * A selected GIF is handed to the listener with the URL of the rendition the list shows.
 */
class WebSearchView : RelativeLayout {

    interface Listener {
        fun onBack()
        fun onGifSelected(url: String, id: Int)
    }

    companion object {
        private const val COLUMNS = 2
        private const val FILTER_STICKERS = "sticker"
    }

    var listener: Listener? = null

    /**
     * Put in the search field and searched when the view first loads; null loads trending GIFs.
     */
    var initialSearch: String? = null
        set(value) {
            field = value
            adapter.initialSearchInput = value
        }

    private var query: String? = null
    private var searchFilter: String? = null
    private var next: String? = null
    private var loading = false
    /**
     * Counts the loads started, so a response that arrives after a newer load started is dropped.
     */
    private var loadId = 0

    private val gifList: RecyclerView
        get() = findViewById(R.id.gif_list)

    private val adapter: TenorAdapter by lazy {
        TenorAdapter(context, object : TenorAdapter.Listener {
            override fun onSearch(query: String) {
                load(query.takeIf { it.isNotBlank() })
            }

            override fun onGifSelected(gif: TenorResult) {
                val media = gif.media.firstOrNull()
                (media?.gif_transparent?.url ?: media?.gif?.url)?.let { url ->
                    closeKeyboard()
                    listener?.onGifSelected(url, gif.id.toIntOrNull() ?: -1)
                }
            }

            override fun onFilterByGifs() {
                searchFilter = null
                load(query)
            }

            override fun onFilterByStickers() {
                searchFilter = FILTER_STICKERS
                load(query)
            }
        })
    }

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    private fun setup() {
        inflate(context, R.layout.web_search_view, this)

        findViewById<View>(R.id.close).onClick {
            closeKeyboard()
            listener?.onBack()
        }

        gifList.layoutManager = GridLayoutManager(context, COLUMNS).apply {
            // The header row spans the whole width.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = if (position == 0) COLUMNS else 1
            }
        }
        gifList.adapter = adapter
        gifList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisible = (recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                if (lastVisible >= adapter.itemCount - BuildConfig.LOAD_MORE_THRESHOLD) loadMore()
            }
        })
        adapter.submitTenorResultList(null)

        // Posted so that an initialSearch set right after construction is the first load.
        post { load(initialSearch) }
    }

    /**
     * Starts over with trending GIFs and an empty search field.
     */
    fun reset() {
        initialSearch = null
        searchFilter = null
        adapter.reset()
        gifList.scrollToPosition(0)
        load(null)
    }

    /**
     * Replaces the list with the first page of the search for query, or of trending GIFs when
     * query is null.
     */
    private fun load(query: String?) {
        this.query = query
        next = null
        fetch(null)
    }

    private fun loadMore() {
        next?.let { pos -> if (!loading) fetch(pos) }
    }

    private fun fetch(pos: String?) {
        val id = ++loadId
        val query = query
        val searchFilter = searchFilter
        val key = context.getString(R.string.pageeditor_tenor_api_key)
        loading = true
        findViewById<View>(R.id.loading_gifs).visibility = View.VISIBLE
        findViewById<View>(R.id.no_results).visibility = View.GONE

        bgThread.post {
            val response = try {
                (if (query == null) getApi().trending(key, searchFilter, pos)
                else getApi().search(key, query, searchFilter, pos)).execute()
            } catch (e: Exception) {
                trackException("web_search_failed", e)
                null
            }
            post {
                if (id != loadId) return@post
                loading = false
                findViewById<View>(R.id.loading_gifs).visibility = View.GONE
                val body = response?.body()
                if (response?.isSuccessful == true && body != null) {
                    next = body.next?.takeIf { it.isNotBlank() }
                    val results = if (pos == null) body.results else adapter.getCurrentTenorResultList() + body.results
                    adapter.submitTenorResultList(results)
                    findViewById<View>(R.id.no_results).visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    Toast.makeText(context, if (response == null) R.string.no_internet else R.string.unknown_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
