/*
 * A RelativeLayout that inflates contact_index_view into itself; ContactIndexAdapter uses one for
 * each row.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.widget.RelativeLayout
import galvetro.cardsnacks.R

class ContactIndexView: RelativeLayout {

    constructor(context:Context) : super(context) {
        inflate(context, R.layout.contact_index_view, this)
    }

}
