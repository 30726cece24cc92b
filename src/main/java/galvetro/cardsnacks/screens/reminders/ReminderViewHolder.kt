/*
 * Wraps a given view for RecyclerView, adding no fields or binding logic.
 */
package galvetro.cardsnacks.screens.reminders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ReminderViewHolder(v: View):
            RecyclerView.ViewHolder(v)
