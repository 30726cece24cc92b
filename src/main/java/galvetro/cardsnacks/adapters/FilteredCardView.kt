/*
 * A RelativeLayout that inflates filtered_card_view into itself when it is built from a Context.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.widget.RelativeLayout
import galvetro.cardsnacks.R

class FilteredCardView : RelativeLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.filtered_card_view, this)
    }
}
