/*
 * Shows each string of dataList as one row: every row is a new ContactIndexView, and binding
 * writes that row's string into its letter TextView. Listener declares a callback that receives a
 * tapped letter as a Char.
 */
package galvetro.cardsnacks.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class ContactIndexAdapter(private val listener: Listener, private val dataList: List<String>) : RecyclerView.Adapter<ContactIndexViewHolder>() {

    interface Listener {
        fun onLetterTapped(letter: Char)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactIndexViewHolder {
        return ContactIndexViewHolder(ContactIndexView(parent.context))
    }

    override fun onBindViewHolder(holder: ContactIndexViewHolder, position: Int) {
        holder.itemView.apply {
            // The cast holds because onCreateViewHolder only ever builds ContactIndexView rows.
            this as ContactIndexView
            val currentString = dataList[position]
            findViewById<TextView>(R.id.letter).apply {
                this.text = currentString
            }
            onClick {

            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
