/*
 * Runnable that reads phone and email contacts through ContactsHelper and runs each list through
 * the owner's addLettersToContactList. It then chooses the current list by searchPhones and posts
 * the list and index update to the main thread. A failure shows the exception message in a short
 * toast, and the loading overlay is hidden either way. Afterwards, a pending reminder's other user
 * name is put into the search field.
 */
package galvetro.cardsnacks.screens.contacts

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import galvetro.cardsnacks.R
import galvetro.cardsnacks.getPendingReminder
import galvetro.cardsnacks.utils.ContactsHelper
import galvetro.cardsnacks.views.SideIndexView

internal class ContactsLoadContacts(val _owner: Contacts) : Runnable {
    override fun run() {
        try {
            val contactsHelper = ContactsHelper(_owner.context)
            _owner.phoneContacts = _owner.addLettersToContactList(contactsHelper.getContactsWithPhoneNumbers())
            _owner.emailContacts = _owner.addLettersToContactList(contactsHelper.getContactsWithEmailAddresses())

            // Both lists stay stored on the owner; searchPhones only decides which one the adapter
            // receives.
            _owner.currentContactList = if (_owner.searchPhones) _owner.phoneContacts else _owner.emailContacts
            // The list and the index are views: they are updated on the main thread.
            _owner.requireView().findViewById<SideIndexView>(R.id.contact_index).post {
                _owner.adapter?.submitList(_owner.currentContactList)
                _owner.updateIndex()
            }
        } catch (e: Exception) {
            // When e.message is null, toString gives the text "null", which is shown as is.
            Toast.makeText(_owner.requireActivity(), e.message.toString(), Toast.LENGTH_SHORT).show()
        } finally {
            // Because this is in finally, the overlay is hidden whether loading succeeded or
            // threw.
            _owner.requireView().findViewById<RelativeLayout>(R.id.loading_contacts).post { _owner.requireView().findViewById<RelativeLayout>(R.id.loading_contacts).visibility = View.GONE }
        }

        _owner.getPendingReminder()?.other_user_name?.also {
            // The field is looked up again through view? inside the posted block, so nothing is
            // set if the fragment's view is gone by then.
            _owner.requireView().findViewById<EditText>(R.id.search).post { _owner.view?.findViewById<EditText>(R.id.search)?.setText(it) }
        }
    }
}
