/*
 * Web search row that inflates card_list_search_web into itself, the same layout
 * FilteredWebSearchView uses.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class WebSearchView(context: Context) : RelativeLayout(context) {
    init {
        View.inflate(context, R.layout.card_list_search_web, this)
    }
}
