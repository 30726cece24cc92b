/*
 * RelativeLayout that inflates category_parent_view into itself as soon as it is constructed.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class ParentView(context: Context) : RelativeLayout(context) {
    init {
        View.inflate(context, R.layout.category_parent_view, this)
    }
}
