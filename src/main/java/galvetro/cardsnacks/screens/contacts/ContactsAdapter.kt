/*
 * Fills contact rows for a list built on ContactsBaseAdapter: rows come from onContactViewCreate,
 * and onContactViewBind then sets each row's name, detail and selection mark and sends taps to the
 * listener.
 */
package galvetro.cardsnacks.screens.contacts

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.ContactsBaseAdapter
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.utils.formatPhoneNumber
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * regionCode is read at bind time, so changing it affects only rows bound afterwards.
 */
class ContactsAdapter(
    private val context: Context,
    private val listener: ContactsBaseAdapter.Listener,
    var regionCode: String
) :
    ContactsBaseAdapter(context, listener) {

    override fun onContactViewCreate() = ContactView(context)

    override fun onContactViewBind(contact: Contact, v: View) {
        // This cast throws ClassCastException if the row did not come from onContactViewCreate.
        val view = v as ContactView

        view.findViewById<TextView>(R.id.name).text = contact.displayName

        view.findViewById<TextView>(R.id.phone_or_email).text = when {
            // A value containing "@" is treated as an email and shown as is; any other value is
            // formatted as a phone number for regionCode, and null stays null.
            contact.phoneOrEmail?.contains("@") == true -> contact.phoneOrEmail
            else -> contact.phoneOrEmail?.let { it.formatPhoneNumber(regionCode) }
        }

        view.onClick { listener.onContactSelected(contact) }

        view.findViewById<ImageView>(R.id.selected).visibility =
            if (contact.selected) View.VISIBLE else View.GONE
    }
}
