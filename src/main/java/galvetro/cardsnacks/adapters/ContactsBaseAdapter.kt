/*
 * A base list adapter for contacts mixed with letter headers, where a header is a Contact whose id
 * is -1 and whose displayName is the letter. Subclasses supply the contact row view through
 * onContactViewCreate and fill it in onContactViewBind, while header rows are built and bound
 * here. The StickyHeaderInterface methods let a sticky-header decoration find the header above any
 * position and fill it in. DiffUtil matches two headers by their letter and all other items by id,
 * then compares contents with equals.
 */
package galvetro.cardsnacks.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.utils.StickyHeaderInterface

abstract class ContactsBaseAdapter(private val context: Context, private val listener: Listener) : ListAdapter<Contact, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Contact>() {
    override fun areItemsTheSame(oldItem: Contact, newItem: Contact): Boolean {
        val oi = oldItem.id
        val ni = newItem.id
        // Example: two headers with displayNames "A" and "B" are different items even though both
        // ids are -1, and a header paired with a contact whose id is null compares -1 with null,
        // so they differ.
        return if (oi != null && oi == -1 && ni != null && ni == -1) {
            // both are letter headers: compare the displayed letter
            oldItem.displayName == newItem.displayName
        } else {
            // otherwise just check whether ids are the same
            oldItem.id == newItem.id
        }
    }
    override fun areContentsTheSame(
        oldItem: Contact,
        newItem: Contact
    ): Boolean {
        // This relies on Contact's equals, and when it reports a difference the matched row is
        // bound again.
        return oldItem == newItem
    }
}), StickyHeaderInterface {

    private val sectionPositions:ArrayList<Int> = ArrayList()

    // Called from onBindViewHolder for non-header rows only, with the view that
    // onContactViewCreate returned for that row.
    abstract fun onContactViewBind(contact: Contact, v: View)
    abstract fun onContactViewCreate() : View

    companion object {
        protected const val VIEW_TYPE_LETTER = 0
        protected const val VIEW_TYPE_CONTACT = 1
    }

    interface Listener {
        fun onContactSelected(contact:Contact)
    }

    // Walks backward from itemPosition, itself included, to the nearest header. Example: with
    // headers at 0 and 5, item 7 checks 7, 6 and 5 and returns 5; if no header is found, 0 is
    // returned.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var itemPosition = itemPosition
        var headerPosition = 0
        do {
            if (isHeader(itemPosition)) {
                headerPosition = itemPosition
                break
            }
            itemPosition -= 1
        } while (itemPosition >= 0)
        return headerPosition
    }

    // Fills the sticky header view with the letter held in the header item's displayName.
    override fun bindHeaderData(header: View, headerPosition: Int) {
        val item = getItem(headerPosition)
        header.findViewById<TextView>(R.id.letter).apply {
            this.text = item.displayName
        }
    }

    // letter headers are stored as contacts with id -1
    override fun isHeader(itemPosition: Int): Boolean {
        val item = getItem(itemPosition).id
        return item != null && item == -1
    }

    // Header rows get VIEW_TYPE_LETTER so that onCreateViewHolder builds a StickyHeaderView for
    // them.
    override fun getItemViewType(position: Int): Int {
        val i = getItem(position).id
        return if (i != null && i == -1) {
            VIEW_TYPE_LETTER
        } else {
            VIEW_TYPE_CONTACT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_LETTER) {
            return StickyHeaderViewHolder(StickyHeaderView(context))
        } else {
            return ContactViewHolder(onContactViewCreate())
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val itemId = item.id
        if (itemId != null && itemId == -1) {
            holder.itemView.apply {
                this as StickyHeaderView
                findViewById<TextView>(R.id.letter).apply {
                    this.text = item.displayName
                }
            }
        } else {
            onContactViewBind(item, holder.itemView)
        }
    }

    // Every header position uses the same layout.
    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.contact_list_sticky_header
    }
}
