/*
 * Lets the user pick a contact for a reminder. It loads device contacts on a background thread and
 * inserts letter header rows. It then shows them in a RecyclerView with sticky headers and a side
 * letter index. Each edit in the search field refilters the stored full list and rebuilds the
 * index from the filtered rows. Nothing is shown until the caller invokes
 * onContactsPermissionGranted. Taps on a contact or on the back button reach the caller only
 * through listener, which is read when the event happens.
 */
package galvetro.cardsnacks.screens.reminders

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.ContactsBaseAdapter
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.screens.contacts.SideIndexContact
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.utils.StickyHeaderDecoration
import galvetro.cardsnacks.utils.StickyHeaderInterface
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.ContactsHelper
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.stripDiacritics
import galvetro.cardsnacks.views.SideIndexView
import org.jetbrains.anko.sdk27.coroutines.onClick

class AddReminderContactListView : RelativeLayout {
    /**
     * Built on first access, which is the adapter assignment in the constructor. A selection reads
     * listener when the tap occurs, so a tap before listener is set is dropped.
     */
    private val adapterLazy = lazy {
        ReminderContactsAdapter(context, object : ContactsBaseAdapter.Listener {
            override fun onContactSelected(contact: Contact) {
                listener?.onContactSelected(contact)
            }
        })
    }

    /**
     * All three constructors run the same setup, so any change to the wiring has to be made in
     * each of them.
     */
    constructor(ctx: Context) : super(ctx) {
        inflate(ctx, R.layout.add_reminder_contact_list, this)
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )

        findViewById<ImageView>(R.id.back_from_contacts)?.onClick {
            findViewById<EditText>(R.id.search)?.closeKeyboard()
            listener?.onBack()
        }

        // Only the bottom padding changes, to the navigation bar height, so that the last rows and
        // index letters can scroll clear of the bar. The other sides keep their layout values.
        findViewById<SideIndexView>(R.id.contact_index)?.setPadding(
            findViewById<SideIndexView>(R.id.contact_index).paddingLeft,
            findViewById<SideIndexView>(R.id.contact_index).paddingTop,
            findViewById<SideIndexView>(R.id.contact_index).paddingRight,
            getNavbarHeight(this)
        )
        findViewById<RecyclerView>(R.id.contact_list)?.setPadding(
            findViewById<RecyclerView>(R.id.contact_list).paddingLeft,
            findViewById<RecyclerView>(R.id.contact_list).paddingTop,
            findViewById<RecyclerView>(R.id.contact_list).paddingRight,
            getNavbarHeight(this)
        )

        // After every edit the list is refiltered and the clear button is shown only while the
        // text is non-blank.
        findViewById<EditText>(R.id.search)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    filterContacts()
                    findViewById<FrameLayout>(R.id.clear_search_input).visibility = if (s.toString().isBlank()) View.GONE else View.VISIBLE
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        // Emptying the field fires the watcher, which restores the full list and index.
        findViewById<FrameLayout>(R.id.clear_search_input)?.onClick {
            findViewById<EditText>(R.id.search).setText("")
        }

        findViewById<RecyclerView>(R.id.contact_list).apply {
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(this@AddReminderContactListView.context, RecyclerView.VERTICAL, false)
            adapter = this@AddReminderContactListView.adapter

            // The cast requires ReminderContactsAdapter to implement StickyHeaderInterface, or
            // construction throws.
            addItemDecoration(StickyHeaderDecoration(this@AddReminderContactListView.adapter as StickyHeaderInterface))
        }

        // Positions come from updateIndex and are header indexes in the list last submitted to the
        // adapter. Because of that, scrolling lands on the header row.
        findViewById<SideIndexView>(R.id.contact_index).listener = object : SideIndexView.Listener {
            override fun onIndexSelected(position: Int) {
                findViewById<EditText>(R.id.search)?.closeKeyboard()
                findViewById<RecyclerView>(R.id.contact_list).scrollToPosition(position)
            }
        }
    }

    /**
     * The same setup as the one-argument constructor; this is the form used when the view is
     * inflated from XML.
     */
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        inflate(ctx, R.layout.add_reminder_contact_list, this)
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )

        findViewById<ImageView>(R.id.back_from_contacts)?.onClick {
            findViewById<EditText>(R.id.search)?.closeKeyboard()
            listener?.onBack()
        }

        findViewById<SideIndexView>(R.id.contact_index)?.setPadding(
            findViewById<SideIndexView>(R.id.contact_index).paddingLeft,
            findViewById<SideIndexView>(R.id.contact_index).paddingTop,
            findViewById<SideIndexView>(R.id.contact_index).paddingRight,
            getNavbarHeight(this)
        )
        findViewById<RecyclerView>(R.id.contact_list)?.setPadding(
            findViewById<RecyclerView>(R.id.contact_list).paddingLeft,
            findViewById<RecyclerView>(R.id.contact_list).paddingTop,
            findViewById<RecyclerView>(R.id.contact_list).paddingRight,
            getNavbarHeight(this)
        )

        findViewById<EditText>(R.id.search)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    filterContacts()
                    findViewById<FrameLayout>(R.id.clear_search_input).visibility = if (s.toString().isBlank()) View.GONE else View.VISIBLE
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        findViewById<FrameLayout>(R.id.clear_search_input)?.onClick {
            findViewById<EditText>(R.id.search).setText("")
        }

        findViewById<RecyclerView>(R.id.contact_list).apply {
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(this@AddReminderContactListView.context, RecyclerView.VERTICAL, false)
            adapter = this@AddReminderContactListView.adapter

            addItemDecoration(StickyHeaderDecoration(this@AddReminderContactListView.adapter as StickyHeaderInterface))
        }

        findViewById<SideIndexView>(R.id.contact_index).listener = object : SideIndexView.Listener {
            override fun onIndexSelected(position: Int) {
                findViewById<EditText>(R.id.search)?.closeKeyboard()
                findViewById<RecyclerView>(R.id.contact_list).scrollToPosition(position)
            }
        }
    }

    /**
     * The same setup again, for inflation with a default style attribute.
     */
    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        inflate(ctx, R.layout.add_reminder_contact_list, this)
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )

        findViewById<ImageView>(R.id.back_from_contacts)?.onClick {
            findViewById<EditText>(R.id.search)?.closeKeyboard()
            listener?.onBack()
        }

        findViewById<SideIndexView>(R.id.contact_index)?.setPadding(
            findViewById<SideIndexView>(R.id.contact_index).paddingLeft,
            findViewById<SideIndexView>(R.id.contact_index).paddingTop,
            findViewById<SideIndexView>(R.id.contact_index).paddingRight,
            getNavbarHeight(this)
        )
        findViewById<RecyclerView>(R.id.contact_list)?.setPadding(
            findViewById<RecyclerView>(R.id.contact_list).paddingLeft,
            findViewById<RecyclerView>(R.id.contact_list).paddingTop,
            findViewById<RecyclerView>(R.id.contact_list).paddingRight,
            getNavbarHeight(this)
        )

        findViewById<EditText>(R.id.search)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    filterContacts()
                    findViewById<FrameLayout>(R.id.clear_search_input).visibility = if (s.toString().isBlank()) View.GONE else View.VISIBLE
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        findViewById<FrameLayout>(R.id.clear_search_input)?.onClick {
            findViewById<EditText>(R.id.search).setText("")
        }

        findViewById<RecyclerView>(R.id.contact_list).apply {
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(this@AddReminderContactListView.context, RecyclerView.VERTICAL, false)
            adapter = this@AddReminderContactListView.adapter

            addItemDecoration(StickyHeaderDecoration(this@AddReminderContactListView.adapter as StickyHeaderInterface))
        }

        findViewById<SideIndexView>(R.id.contact_index).listener = object : SideIndexView.Listener {
            override fun onIndexSelected(position: Int) {
                findViewById<EditText>(R.id.search)?.closeKeyboard()
                findViewById<RecyclerView>(R.id.contact_list).scrollToPosition(position)
            }
        }
    }

    /**
     * While null, back and selection events are ignored.
     */
    var listener: Listener? = null
    /**
     * Holds the full list with header rows already inserted. It stays null until the first load
     * completes, and filterContacts always starts from it.
     */
    var currentContactList: List<Contact>? = null

    private fun filterContacts() {
        val searchPhrase = findViewById<EditText>(R.id.search).text.toString().lowercase(Locale.getDefault())

        // If text is typed before the first load finishes, nothing is filtered yet. The filter
        // runs again when loadContacts posts its result.
        if (!searchPhrase.isBlank()) {
            if (currentContactList != null) {
                // The predicate drops header rows (id -1) and keeps contacts whose name contains
                // the phrase, ignoring case. Headers are then rebuilt over the survivors. For
                // example, "an" against Anna, Bob and Dan gives [a, Anna, d, Dan]. Contacts with a
                // null name never match.
                val filteredContacts = addLettersToContactList(
                    currentContactList!!.filter {
                        (it.id == null || it.id != -1) && it.displayName?.contains(searchPhrase, true) ?: false
                    }
                )

                adapter?.submitList(filteredContacts)
                // The index is rebuilt from the filtered list so that its positions match the rows
                // actually shown.
                updateIndex(filteredContacts)
            }
        }
        else {
            // With a blank search the stored list already carries its headers, so it is submitted
            // as is.
            adapter?.submitList(currentContactList)

            currentContactList?.let {
                updateIndex(it)
            }
        }
    }

    /**
     * Each call starts a fresh load, even when contacts are already shown.
     */
    fun onContactsPermissionGranted() {
        loadContacts()
    }

    private fun loadContacts() {
        // The spinner appears only when nothing is loaded yet, so a reload keeps the current list
        // visible instead.
        if (currentContactList.isNullOrEmpty()) {
            findViewById<ContentLoadingProgressBar>(R.id.loading_contacts)?.visibility = View.VISIBLE
        }

        // The contacts query runs on bgThread. The result is posted back to the view's thread
        // before it touches currentContactList or any view.
        bgThread.post {
            val contacts = addLettersToContactList(ContactsHelper(context).getContacts())
            post {
                currentContactList = contacts
                findViewById<ContentLoadingProgressBar>(R.id.loading_contacts)?.visibility = View.GONE
                // Refiltering after the store applies whatever search text is currently typed to
                // the fresh data.
                filterContacts()
            }
        }
    }

    // Inserts a letter header (id -1) before each group of contacts sharing a first letter.
    private fun addLettersToContactList(contactList: List<Contact>?): List<Contact> {
        val newList = mutableListOf<Contact>()
        var currentLetter: Char? = null

        contactList?.forEach {
            if (!it.displayName.isNullOrBlank()) {
                // The header key is the first character, lowercased and passed through
                // stripDiacritics. For example, Bob, bea and Carl give [b, Bob, bea, c, Carl].
                val firstLetter = it.displayName!![0].lowercaseChar().stripDiacritics()
                // A header is added only when the letter differs from the previous named
                // contact's. If the same letter turns up again after another one, it gets a second
                // header. Contacts with blank names get no header and stay under the preceding
                // one.
                if (currentLetter == null || firstLetter != currentLetter) {
                    // The id -1 marks a header row; filterContacts and updateIndex depend on it to
                    // tell headers from contacts.
                    newList.add(Contact(-1, firstLetter.toString(), null))
                    currentLetter = firstLetter
                }
            }

            newList.add(it)
        }

        return newList
    }

    private fun updateIndex(list: List<Contact>) {
        // Each header becomes an index entry carrying its indexOf position in the given list. That
        // list is the one just submitted to the adapter, so the position is a valid scroll target.
        findViewById<SideIndexView>(R.id.contact_index)?.updateElements(
            list.filter { it.id == -1 }.map { header ->
                SideIndexContact(context, list.indexOf(header), header.displayName ?: "")
            }
        )
    }

    /**
     * The lazy value is never null, so the safe calls on adapter always go through.
     */
    private val adapter: ReminderContactsAdapter? get() = adapterLazy.value

    /**
     * onBack fires after the keyboard is closed. onContactSelected carries the contact the adapter
     * reported.
     */
    interface Listener {
        fun onBack()
        fun onContactSelected(contact: Contact)
    }
}
