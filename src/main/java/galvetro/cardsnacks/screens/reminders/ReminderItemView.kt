/*
 * Inflates the reminder item layout into itself so it can serve as a reminder row.
 */
package galvetro.cardsnacks.screens.reminders

import android.content.Context
import android.widget.RelativeLayout
import galvetro.cardsnacks.R

class ReminderItemView(context: Context) : RelativeLayout(context) {
    init {
        inflate(context, R.layout.reminder_item_view, this)
    }
}
