/*
 * Lists contacts in a RecyclerView, and each row shows a name, a phone number or email, and a
 * check mark when the contact is selected. Diffing matches contacts by id, except that two
 * contacts that both have id -1 are matched by display name instead. Contents are compared with
 * equals. Taps are passed to Listener with the bound Contact.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.screens.contacts.ContactView
import galvetro.cardsnacks.utils.Contact

import org.jetbrains.anko.sdk27.coroutines.onClick

class SelectedContactsAdapter(
        private val context: Context,
        private val listener: Listener) : ListAdapter<Contact, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<Contact>() {
            override fun areItemsTheSame(oldItem: Contact, newItem: Contact): Boolean {
                // Contacts with id -1 cannot be told apart by id, so their display names decide
                // identity.
                return if (oldItem.id == -1 && newItem.id == -1) {
                    oldItem.displayName == newItem.displayName
                } else {
                    oldItem.id == newItem.id
                }
            }
            override fun areContentsTheSame(oldItem: Contact, newItem: Contact): Boolean {
                return oldItem == newItem
            }
        }) {
    interface Listener {
        fun onContactSelected(contact: Contact)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = ContactView(context)
        return ContactViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val view = holder.itemView as ContactView
        view.findViewById<TextView>(R.id.name).text = item.displayName
        view.findViewById<TextView>(R.id.phone_or_email).text = item.phoneOrEmail
        // The handler is replaced on every bind, so a recycled view reports the contact it shows
        // now and not an earlier one.
        view.onClick {
            listener.onContactSelected(item)
        }

        view.findViewById<ImageView>(R.id.selected).visibility = if (item.selected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
