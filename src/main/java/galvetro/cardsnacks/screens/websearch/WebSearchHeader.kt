/*
 * Header row for the GIF search list. It turns the search field's submit and the two filter taps
 * into calls on a single listener. Each filter tap first moves the selected marker and then tells
 * the listener, and reset puts the field and the marker back without telling the listener
 * anything.
 */
package galvetro.cardsnacks.screens.websearch

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.closeKeyboard

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * First row of the GIF search list: the search field (searched on the keyboard's search key) and
 * the GIF/sticker filter.
 */
class WebSearchHeader(context: Context) : LinearLayout(context) {

    /**
     * Each callback fires once per user action; the header does not remember the last query or
     * filter.
     */
    interface Listener {
        fun onGifsSelected()
        fun onStickersSelected()
        fun onSearch(query: String)
    }

    /**
     * Stays null until setListener is called, so any search or filter tap made before that only
     * changes the header itself.
     */
    private var listener: Listener? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.web_search_header, this)

        // Both the keyboard's search action and a hardware Enter submit; event is null for plain
        // keyboard actions, hence the safe call.
        findViewById<EditText>(R.id.search_input).setOnEditorActionListener { input, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // The keyboard is closed first, and the query is trimmed, so "  cats " is sent as
                // "cats" and a blank field sends "".
                input.closeKeyboard()
                listener?.onSearch(input.text.toString().trim())
                // Returning true consumes the action; any other action returns false and keeps the
                // default handling.
                true
            } else false
        }
        findViewById<View>(R.id.filter_gifs).onClick {
            selectFilter(false)
            listener?.onGifsSelected()
        }
        findViewById<View>(R.id.filter_stickers).onClick {
            selectFilter(true)
            listener?.onStickersSelected()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * INVISIBLE rather than GONE keeps both markers' space, so switching filters does not move the
     * layout.
     */
    private fun selectFilter(stickers: Boolean) {
        findViewById<View>(R.id.filter_gifs_selected).visibility = if (stickers) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.filter_stickers_selected).visibility = if (stickers) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Empties the search field and goes back to the GIF filter.
     */
    fun reset() {
        // setText does not trigger the editor action listener, so clearing the field starts no
        // search.
        findViewById<EditText>(R.id.search_input).setText("")
        // Only the marker moves back to GIFs; the listener is not called here.
        selectFilter(false)
    }
}
