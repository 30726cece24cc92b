/*
 * Inflates the contact reminder layout into itself, giving the adapter a ready contact row.
 */
package galvetro.cardsnacks.screens.reminders

import android.content.Context
import android.widget.RelativeLayout
import galvetro.cardsnacks.R

class ContactReminderView(context: Context) : RelativeLayout(context) {
    init {
        inflate(context, R.layout.contact_reminder_view, this)
    }
}
