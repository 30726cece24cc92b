/*
 * Sticky header view for the contact list, which inflates contact_list_sticky_header into itself
 * on creation.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import galvetro.cardsnacks.R

class StickyHeaderView(context: Context) : RelativeLayout(context) {
    init {
        View.inflate(context, R.layout.contact_list_sticky_header, this)
    }
}
