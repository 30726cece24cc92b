/*
 * A RelativeLayout that inflates the card_view layout into itself as its children when
 * constructed.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class CardView(context: Context) : RelativeLayout(context) {
    init {
        inflate(context, R.layout.card_view, this)
    }

}
