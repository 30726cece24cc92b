/*
 * Adapts the shared contacts adapter to reminders: it creates ContactReminderView rows and binds
 * each contact's name and selection click.
 */
package galvetro.cardsnacks.screens.reminders

import android.content.Context
import android.view.View
import android.widget.TextView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.ContactsBaseAdapter
import galvetro.cardsnacks.utils.Contact
import org.jetbrains.anko.sdk27.coroutines.onClick

class ReminderContactsAdapter(private val context: Context,
                              private val listener: ContactsBaseAdapter.Listener):
        ContactsBaseAdapter(context, listener) {
    override fun onContactViewCreate(): ContactReminderView {
        return ContactReminderView(context)
    }

    override fun onContactViewBind(contact: Contact, v: View) {
        // The cast needs v to be a view made by onContactViewCreate; any other view type throws
        // ClassCastException.
        val view = v as ContactReminderView

        view.findViewById<TextView>(R.id.name).text = contact.displayName
        // Binding again replaces the click handler, so a reused view reports its newly bound
        // contact.
        view.onClick { _ ->
            listener.onContactSelected(contact)
        }
    }

}
