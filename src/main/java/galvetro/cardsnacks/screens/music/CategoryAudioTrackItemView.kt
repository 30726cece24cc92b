/*
 * A FrameLayout that inflates the category_sticker_item_view layout into itself when it is
 * constructed.
 */
package galvetro.cardsnacks.screens.music

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import galvetro.cardsnacks.R

class CategoryAudioTrackItemView(context: Context) : FrameLayout(context) {

  init {
    View.inflate(context, R.layout.category_sticker_item_view, this)
  }
}
