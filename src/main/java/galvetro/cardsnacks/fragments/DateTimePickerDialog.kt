/*
 * Dialog around a SingleDateAndTimePicker that shows days, uses AM/PM, moves minutes by the given
 * step and applies an optional default, earliest and latest date. OK copies the picker's date into
 * a new Calendar, passes it to the listener and closes the dialog, while Cancel just closes it.
 * The constructor values are not saved, so a dialog recreated without a listener dismisses itself
 * in onCreate.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import java.util.Calendar
import galvetro.cardsnacks.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class DateTimePickerDialog(
    private val defaultDate: Calendar? = null
    , private val minutesSteps: Int = 1
    , private val minDateRestriction: Calendar? = null
    , private val maxDateRestriction: Calendar? = null
    , private val listener: Listener? = null
) : DialogFragment() {
    companion object {
        const val TAG = "DateTimePickerDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a rotation or a restored process), it has lost its listener, so
        // it closes.
        if (listener == null) dismiss()
    }

    interface Listener {
        fun onDateTimePicked(date: Calendar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.date_time_picker_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and taps outside the dialog cannot close it, so only OK and Cancel do.
        isCancelable = false

        val picker = requireView().findViewById<SingleDateAndTimePicker>(R.id.picker)
        picker.setDisplayDays(true)
        picker.setIsAmPm(true)
        // With a step of 15, for example, the minute wheel offers 00, 15, 30 and 45.
        picker.setStepMinutes(minutesSteps)
        defaultDate?.let { picker.setDefaultDate(it.time) }
        minDateRestriction?.let { picker.setMinDate(it.time) }
        maxDateRestriction?.let { picker.setMaxDate(it.time) }

        requireView().findViewById<TextView>(R.id.ok).onClick {
            // Each tap gives the listener a newly created Calendar, so it does not share state
            // with the picker.
            val date = Calendar.getInstance()
            date.time = requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).date

            listener?.onDateTimePicked(date)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.cancel).onClick { dismiss() }
    }
}
