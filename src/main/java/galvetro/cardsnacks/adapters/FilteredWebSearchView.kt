/*
 * Web search row for the filtered card list, which inflates card_list_search_web into itself when
 * created.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class FilteredWebSearchView(context: Context) : RelativeLayout(context) {
    init {
        View.inflate(context, R.layout.card_list_search_web, this)
    }
}
