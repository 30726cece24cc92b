package galvetro.cardsnacks.utils

/**
 * Callback that receives a chosen date and time as separate integer fields.
 */
interface DateTimePickerListener {
    fun onDateTimeSet(year: Int, month: Int, day: Int, hour: Int, minute: Int)
}
