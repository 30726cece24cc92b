/*
 * Supplies one side index entry for a contact: its position in the current contact list, and an
 * inflated view that shows the contact's display name in upper case.
 */
package galvetro.cardsnacks.screens.contacts

import android.view.View
import android.widget.TextView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.views.SideIndexView

internal class ContactIndexElement(val contact: Contact, val contacts: Contacts) :
    SideIndexView.IndexElement {
    override fun getPosition(): Int {
        // indexOf gives -1 when the contact is not in the list; 0 is returned only when
        // currentContactList is null.
        return contacts.currentContactList?.indexOf(contact) ?: 0
    }

    override fun buildView(): View {
        return View.inflate(
            contacts.context,
            R.layout.side_index_element,
            null
        ).apply {
            findViewById<TextView>(R.id.letter).text =
                    contact.displayName?.toUpperCase()

        }
    }
}
