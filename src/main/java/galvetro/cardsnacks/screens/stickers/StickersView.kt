/*
 * Shows a full-screen sticker picker. Each constructor inflates the sticker_list layout, pads the
 * list for the system bars, wires the close button and starts loading at once. Loading runs on
 * bgThread: it fetches the category list, then each category's stickers one request at a time, and
 * hands the collected pairs to the lazily built adapter on the main thread. The host learns of
 * closing and sticker choice only through listener, which is read when each event fires, so it may
 * be set after construction.
 */
package galvetro.cardsnacks.screens.stickers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.sticker_list.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.Sticker
import galvetro.cardsnacks.model.StickerCategory
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.getStatusbarHeight
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.trackException
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.IOException

class StickersView : RelativeLayout {

    /**
     * Host callbacks; onStickerSelected receives whatever string the adapter reports for the
     * tapped sticker.
     */
    interface Listener {
        fun onBack()
        fun onStickerSelected(assetsPath: String)
    }

    var listener: Listener? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.sticker_list, this)
        setupAndroidUI(this, findViewById<View>(R.id.navbarBackground), findViewById<View>(R.id.statusbarBackground))

        // Bar heights are added to the layout's existing padding, so the first and last rows can
        // scroll clear of the status and navigation bars.
        music_list.setPadding(music_list.paddingLeft, music_list.paddingTop + getStatusbarHeight(this), music_list.paddingRight, music_list.paddingBottom + getNavbarHeight(this))

        close.onClick {
            this@StickersView.closeKeyboard()
            listener?.onBack()
        }

        music_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The first read of adapter here creates it, after super() has set context.
        music_list.adapter = adapter

        loadStickers()
    }

    /**
     * Same setup as the first constructor, reached when the view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.sticker_list, this)
        setupAndroidUI(this, findViewById<View>(R.id.navbarBackground), findViewById<View>(R.id.statusbarBackground))

        music_list.setPadding(music_list.paddingLeft, music_list.paddingTop + getStatusbarHeight(this), music_list.paddingRight, music_list.paddingBottom + getNavbarHeight(this))

        close.onClick {
            this@StickersView.closeKeyboard()
            listener?.onBack()
        }

        music_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        music_list.adapter = adapter

        loadStickers()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.sticker_list, this)
        setupAndroidUI(this, findViewById<View>(R.id.navbarBackground), findViewById<View>(R.id.statusbarBackground))

        music_list.setPadding(music_list.paddingLeft, music_list.paddingTop + getStatusbarHeight(this), music_list.paddingRight, music_list.paddingBottom + getNavbarHeight(this))

        close.onClick {
            this@StickersView.closeKeyboard()
            listener?.onBack()
        }

        music_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        music_list.adapter = adapter

        loadStickers()
    }

    /**
     * Clears the list and shows the spinner on the calling thread, then does all network work on
     * bgThread.
     */
    private fun loadStickers() {
        // Emptying the list first keeps stale rows from showing while a reload runs.
        adapter.submitList(null)
        loading_music.visibility = View.VISIBLE
        bgThread.post {
            try {
                val stickersResponse = api.getStickersCategories().execute()
                // Only exactly 200 counts as success; any other code takes the error branch and
                // nothing is submitted.
                if (stickersResponse.code() == 200) {
                    val res = ArrayList<Pair<StickerCategory, List<Sticker>>>()

                    // With N categories this makes N+1 requests in sequence; a null body leaves
                    // res empty, so an empty list is submitted.
                    stickersResponse.body()?.forEach { sc ->
                        val id = sc.id
                        // Categories with a null id are skipped without logging.
                        if (id != null) {
                            val categoryStickersResponse = api.getStickersByCategory(id).execute()
                            if (categoryStickersResponse.code() == 200) {
                                categoryStickersResponse.body()?.let {
                                    // Pairs keep the order of the category response; a category
                                    // whose request fails is logged and left out while the others
                                    // still appear.
                                    res += sc to it
                                }
                            } else {
                                logEvent(context, "get_stickers_failed", categoryStickersResponse.errorBody()?.string())
                            }
                        }
                    }

                    // Posting through a view moves submitList onto the main thread.
                    loading_music?.post {
                        adapter.submitList(res)
                    }
                } else {
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    logEvent(context, "get_stickers_failed", stickersResponse.errorBody()?.string())
                }
            } catch (t: IOException) {
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
            } catch (t: Exception) {
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                trackException("static_stickers_load", t)
                logExceptionEvent("get_stickers_failed", t)
            } finally {
                // Runs on every path, including failures, so the spinner is always hidden; on
                // success this post is queued after the submit post.
                loading_music?.post {
                    loading_music?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only scrolls back to the top; it does not reload stickers.
     */
    fun reset() {
        music_list.scrollToPosition(0)
    }

    /**
     * Forwards sticker taps to whichever listener is set at tap time.
     */
    private val adapter by lazy {
        StickerCategoriesWithStickersAdapter(context, object : StickerCategoriesWithStickersAdapter.Listener {
            override fun onStickerSelected(sticker: String) {
                listener?.onStickerSelected(sticker)
            }
        })
    }
}
