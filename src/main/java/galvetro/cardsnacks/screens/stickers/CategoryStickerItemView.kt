/*
 * Inflates the category row layout into itself so each sticker category gets its own row view.
 */
package galvetro.cardsnacks.screens.stickers

import android.content.Context
import android.widget.FrameLayout

import galvetro.cardsnacks.R

class CategoryStickerItemView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.category_sticker_item_view, this)
    }
}
