/*
 * Row view for one category, built by inflating the category layout into itself.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class CategoryView(context: Context) : RelativeLayout(context) {

    init {
        inflate(context, R.layout.category_view, this)
    }
}
