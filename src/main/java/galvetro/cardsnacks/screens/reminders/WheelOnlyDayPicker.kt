package galvetro.cardsnacks.screens.reminders

import android.content.Context
import android.util.AttributeSet

import com.github.florent37.singledateandtimepicker.widget.WheelPicker

import java.util.Calendar
import java.util.Date

class WheelOnlyDayPicker : WheelPicker<String> {
  constructor(context: Context?) : super(context)
  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  interface Listener {
    fun onDaySelected(day: Int)
  }

  var month: Int = 0
    set(value) {
      field = value
      // The day list is rebuilt whenever the month changes.
      updateAdapter()
    }

  var dayListener: Listener? = null

  override fun generateAdapterValues(): List<String> {
    // Days are zero-padded, e.g. 1 becomes "01".
    return (1..calculateMaxDays()).map {
      "%1\$02d".format(it)
    }
  }

  private fun calculateMaxDays(): Int {
    // Day 1 keeps the calendar from rolling over into the next month
    today.set(Calendar.DAY_OF_MONTH, 1)
    // month uses Calendar numbering, January = 0; the year stays the current one, so month 1 gives
    // 28 or 29.
    today.set(Calendar.MONTH, month)
    return today.getActualMaximum(Calendar.DAY_OF_MONTH)
  }

  private lateinit var today: Calendar

  override fun initDefault(): String {
    return "01"
  }

  override fun init() {
    today = Calendar.getInstance().also {
      it.time = Date()
      it.set(Calendar.MONTH, Calendar.JANUARY)
    }
  }

  override fun onItemSelected(
    position: Int,
    item: String?,
  ) {
    // Wheel positions start at 0 and days at 1.
    dayListener?.onDaySelected(position + 1)
  }
}
