/*
 * Inflates the single sticker layout into itself, and serves as each cell in the horizontal
 * strips.
 */
package galvetro.cardsnacks.screens.stickers

import android.content.Context
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class StickerView(context: Context):RelativeLayout(context) {

    init {
        inflate(context, R.layout.sticker_item_view,this)
    }
}
