/*
 * Frame that inflates gif_view into itself, used as one result tile.
 */
package galvetro.cardsnacks.screens.websearch

import android.content.Context
import android.widget.FrameLayout

import galvetro.cardsnacks.R

class GifView (context: Context) : FrameLayout (context) {

    init {
        inflate (context, R.layout.gif_view, this)
    }
}
