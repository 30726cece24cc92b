/*
 * Row view for the category title, which inflates filtered_title_view into itself on construction.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class FilteredTitleView(context: Context) : RelativeLayout(context) {
    init {
        View.inflate(context, R.layout.filtered_title_view, this)
    }
}
