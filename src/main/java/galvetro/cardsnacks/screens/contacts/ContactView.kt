/*
 * Relative layout populated from the contact_view layout resource on construction.
 */
package galvetro.cardsnacks.screens.contacts

import android.content.Context
import android.widget.RelativeLayout
import galvetro.cardsnacks.R

class ContactView(context: Context) : RelativeLayout(context) {

    init {
        // Passing this as root adds the inflated views directly as children.
        RelativeLayout.inflate(context, R.layout.contact_view, this)
    }
}
