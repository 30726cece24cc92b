/*
 * Shows the given recipients as a list in which the user can toggle each one, then reports back
 * the ones still selected. The constructor's pairs become Contact objects in init, and the adapter
 * is handed that same list. Taps come back through onContactSelected, which flips the contact in
 * place and redraws its row. The update button sends the selected contacts to the listener as
 * pairs of phone-or-email and display name, then closes.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.SelectedContactsAdapter
import galvetro.cardsnacks.utils.Contact
import org.jetbrains.anko.sdk27.coroutines.onClick

class RecipientListDialog(inputRecipientList: List<Pair<String, String>> = emptyList(), private val listener: Listener? = null) :
    DialogFragment(),
    SelectedContactsAdapter.Listener {

    interface Listener {
        fun onRecipientListUpdated(recipientList: List<Pair<String, String>>)
    }

    companion object {
        const val TAG = "RecipientList"
    }

    private val recipientList: MutableList<Contact> = mutableListOf()
    /**
     * Built on first read, normally in onViewCreated once a context is attached; if first read
     * with no context it stays null, and calls made through it do nothing.
     */
    private val adapter by lazy { context?.let { SelectedContactsAdapter(it, this) } }

    init {
        // Ids count from one, so three recipients get ids 1, 2 and 3.
        recipientList.addAll(inputRecipientList.mapIndexed { index, recipient ->
            Contact(index + 1, recipient.second, recipient.first, true)
        })
    }

    override fun onContactSelected(contact: Contact) {
        contact.selected = !contact.selected
        // indexOf finds the row because the adapter's contacts are these same objects, already
        // changed in place, so the row must be told to redraw.
        adapter?.notifyItemChanged(recipientList.indexOf(contact))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a rotation or a restored process), it has lost its listener, so
        // it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recipient_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        requireView().findViewById<RecyclerView>(R.id.contact_list).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@RecipientListDialog.context, LinearLayoutManager.VERTICAL, false)
            adapter = this@RecipientListDialog.adapter
        }
        // The same mutable list is passed, so later toggles change what the adapter holds without
        // another submit.
        adapter?.submitList(recipientList)

        requireView().findViewById<TextView>(R.id.update).apply {
            onClick {
                // Only selected contacts are sent; with three recipients and one unselected, the
                // listener gets two pairs.
                listener?.onRecipientListUpdated(
                    recipientList.filter { it.selected }.map { Pair(it.phoneOrEmail!!, it.displayName!!) })
                dismiss()
            }
        }
    }
}
