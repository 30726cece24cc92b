package galvetro.cardsnacks.screens.reminders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Reminder

class TodaysRemindersDialog(
  val listener: Listener? = null,
  private val reminders: List<Reminder> = emptyList(),
) : DialogFragment() {
  interface Listener {
    fun onReminderSelected(reminder: Reminder)
  }

  /**
   * First used in onViewCreated, when the fragment has a context; lazy keeps whatever that first
   * access returns, null included.
   */
  private val adapter: RemindersAdapter? by lazy {
    context?.let {
      RemindersAdapter(it, listener = object : RemindersAdapter.Listener {
        override fun onReminderSelected(reminder: Reminder) {
          listener?.onReminderSelected(reminder)
          // Choosing a reminder forwards it and then closes the dialog.
          this@TodaysRemindersDialog.dismiss()
        }
      })
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Rebuilt by the system (a rotation or a restored process), it has lost its listener, so it
    // closes.
    if (listener == null) dismiss()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.todays_reminder_dialog, container, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<RecyclerView>(R.id.reminder_today_list).setHasFixedSize(false)
    requireView().findViewById<RecyclerView>(R.id.reminder_today_list).layoutManager =
      LinearLayoutManager(
        context,
        LinearLayoutManager.VERTICAL,
        false
      )
    requireView().findViewById<RecyclerView>(R.id.reminder_today_list).adapter = adapter

    // Set before submitList so these rows bind with the day count hidden.
    adapter?.showDaysToGo = false
    adapter?.submitList(reminders)
  }

  companion object {
    const val TAG = "TodaysReminderDialog"
  }
}
