/*
 * Shows a reminder's person, name and date in a dialog with four actions. The listener and
 * reminder come only through the constructor, so an instance rebuilt by the system has no listener
 * and closes in onCreate. Create, edit and delete each dismiss the dialog and then call the
 * matching listener method, while cancel only dismisses.
 */
package galvetro.cardsnacks.screens.reminders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.text.SimpleDateFormat
import java.util.Locale
import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.utils.getDefaultLocale
import org.jetbrains.anko.sdk27.coroutines.onClick

class ReminderDialog(private val listener: Listener? = null,
                     private val reminder: Reminder = Reminder()) : DialogFragment() {
    companion object { const val TAG = "ReminderDialog" }
    interface Listener {
        fun onCreateCard()
        fun onEditReminder()
        fun onDeleteReminder()
    }

    /**
     * Built lazily on first use in onViewCreated, when the fragment has a context; it falls back
     * to Locale.US when there is none. "MMMM dd" gives a full month name and two-digit day, e.g.
     * "March 05".
     */
    private val dialogFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("MMMM dd", context?.let { getDefaultLocale(it) } ?: Locale.US)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a rotation or a restored process), it has lost its listener, so
        // it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.reminder_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title string takes the other user's name first and the reminder name second.
        requireView().findViewById<TextView>(R.id.reminder_dialog_title).text =
                String.format(getString(R.string.reminder_dialog_title),
                        reminder.other_user_name, reminder.reminder_name)

        requireView().findViewById<TextView>(R.id.reminder_dialog_content).text =
                String.format(getString(R.string.reminder_dialog_content),
                        dialogFormatter.format(reminder.reminder_date))

        // The dialog closes before the listener acts, and the call is null-safe, so with no
        // listener the button only closes the dialog.
        requireView().findViewById<TextView>(R.id.reminder_dialog_create).onClick {
            dismiss()
            listener?.onCreateCard()
        }

        requireView().findViewById<TextView>(R.id.reminder_dialog_edit).onClick {
            dismiss()
            listener?.onEditReminder()
        }

        requireView().findViewById<TextView>(R.id.reminder_dialog_delete).onClick {
            dismiss()
            listener?.onDeleteReminder()
        }

        requireView().findViewById<TextView>(R.id.reminder_dialog_cancel).onClick {
            dismiss()
        }
    }
}
