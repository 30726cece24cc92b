package galvetro.cardsnacks.utils

import java.util.Calendar

/**
 * Callback that receives the date chosen in a date picker as a Calendar.
 */
interface DatePickerListener {
    fun onDateSet(chosenDate: Calendar)
}
