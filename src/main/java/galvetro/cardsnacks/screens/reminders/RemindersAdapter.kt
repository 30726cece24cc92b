package galvetro.cardsnacks.screens.reminders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import java.text.SimpleDateFormat

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.utils.getDefaultLocale
import galvetro.cardsnacks.utils.getRemainingDays

import org.jetbrains.anko.sdk27.coroutines.onClick

class RemindersAdapter(
  private val context: Context,
  private val listener: Listener,
) : ListAdapter<Reminder, ReminderViewHolder>(
  object : DiffUtil.ItemCallback<Reminder>() {
    /**
     * Rows match by reminder_id, so all month headers (id -1) count as the same item; changed
     * contents are then detected with Reminder's equals.
     */
    override fun areItemsTheSame(
      oldItem: Reminder,
      newItem: Reminder,
    ) = oldItem.reminder_id == newItem.reminder_id

    override fun areContentsTheSame(
      oldItem: Reminder,
      newItem: Reminder,
    ) = oldItem == newItem
  }
) {
  interface Listener {
    fun onReminderSelected(reminder: Reminder)
  }

  // Lazy so the locale is read on first bind; gives text like "March 05".
  private val descriptionDateFormatter: SimpleDateFormat by lazy {
    SimpleDateFormat("MMMM dd", getDefaultLocale(context))
  }

  // Only read during binding; changing it does not rebind rows already shown.
  var showDaysToGo = true

  override fun getItemViewType(position: Int): Int {
    val reminder = getItem(position)
    // Items with reminder_id == -1 are month headers
    return if (reminder != null && reminder.reminder_id == -1) TYPE_HEADER else TYPE_REMINDER
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int,
  ): ReminderViewHolder {
    return ReminderViewHolder(
      if (viewType == TYPE_REMINDER) ReminderItemView(context) else ReminderMonthHeaderView(
        context
      )
    )
  }

  override fun onBindViewHolder(
    holder: ReminderViewHolder,
    position: Int,
  ) {
    val v = holder.itemView
    val reminder = getItem(position)

    if (v is ReminderItemView) {
      val icon = v.findViewById<ImageView>(R.id.reminder_icon)
      // Match ignores case; a null or unknown name falls back to the star icon.
      val iconRes = when (reminder.reminder_name?.toLowerCase()) {
        "anniversary" -> R.drawable.ic_emerald
        "birthday" -> R.drawable.ic_cake
        else -> R.drawable.ic_star_filled
      }
      icon.setImageResource(iconRes)

      val contact = v.findViewById<TextView>(R.id.reminder_contact)
      contact.text = reminder.other_user_name

      val description = v.findViewById<TextView>(R.id.reminder_description)
      description.text = String.format(
        context.getString(R.string.reminder_description),
        reminder.reminder_name?.capitalize(),
        descriptionDateFormatter.format(reminder.reminder_date)
      )

      if (showDaysToGo) {
        val daysToGo = v.findViewById<TextView>(R.id.reminder_time)
        // Visibility is set on every bind because rows are recycled and may have been hidden
        // earlier.
        daysToGo.visibility = View.VISIBLE

        val reminderDays = reminder.reminder_date.getRemainingDays()
        // A count of 0 shows the "today" string instead of the plural day count.
        if (reminderDays == 0) {
          v.findViewById<TextView>(R.id.reminder_time).text = context.getString(R.string.today)
        } else {
          v.findViewById<TextView>(R.id.reminder_time).text = String.format(
            context.resources.getQuantityText(R.plurals.days, reminderDays).toString(),
            reminderDays
          )
        }
      } else {
        v.findViewById<TextView>(R.id.reminder_time).visibility = View.GONE
      }

      // The click handler is reset on every bind so a recycled row reports the reminder now bound
      // to it, not an earlier one.
      v.onClick {
        listener.onReminderSelected(reminder)
      }

    } else if (v is ReminderMonthHeaderView) {
      val month = v.findViewById<TextView>(R.id.reminder_month)
      // Header rows carry the month label in reminder_name.
      month.text = reminder.reminder_name
    }
  }

  companion object {
    private const val TYPE_REMINDER = 0
    private const val TYPE_HEADER = 1
  }
}
