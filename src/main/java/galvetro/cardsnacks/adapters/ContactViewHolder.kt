/*
 * A plain holder that ContactsBaseAdapter uses for every non-header contact row.
 */
package galvetro.cardsnacks.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ContactViewHolder(v: View) : RecyclerView.ViewHolder(v)
