/*
 * Extension functions for Android views, contexts and fragments that convert between dp and
 * pixels, open date and time pickers, build alert dialogs, copy text to the clipboard and tint
 * backgrounds or Lottie animations. The date helpers are layered. enableDatePicker and
 * enableDatePickerWithError attach a click handler to a TextView that opens showDatePickerDialog
 * or showDatePickerSpinnerDialog, and an accepted pick is written back into the same TextView. The
 * age- and today-restricted variants only compute bounds from the current time and delegate. Every
 * showDialog overload funnels into Context.showDialog, which replaces the button handlers after
 * show() so that dismissal can be turned off per button. Helpers that reach for a context return
 * null or do nothing when it is null.
 */
package galvetro.cardsnacks.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.ColorFilter
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.util.Linkify
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.text.DateFormat
import java.util.Calendar

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import galvetro.cardsnacks.R
import galvetro.cardsnacks.fragments.DateTimePickerDialog

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource

/**
 * Converts a dp value to pixels with the display density, and toInt truncates. For example, 1.5f
 * dp at density 1.0 gives 1 px, and 10f dp at density 2.625 gives 26 px, not 27.
 */
fun Float.toPx(r: Resources) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this,
    r.displayMetrics
).toInt()

/**
 * Inverse of toPx with no rounding, e.g. 30 px at density 2.0 gives 15.0f dp.
 */
fun Int.toDp(r: Resources): Float {
    val scale = r.displayMetrics.density
    return this / scale
}

/**
 * Opens the spinner-style date picker and returns it, or null when context is null. The library
 * callback is adapted to the platform OnDateSetListener by passing null as the picker view, so
 * listeners must not rely on that argument. Year, month and day are handed over straight from the
 * Calendar fields with no offset applied.
 */
fun View.showDatePickerSpinnerDialog(
    listener: DatePickerDialog.OnDateSetListener,
    selectedDate: Calendar? = null,
    minDate: Calendar? = null,
    maxDate: Calendar? = null,
    dismissOnOk: Boolean = true
): Dialog? {
    context?.let {
        val datePickerDialog = SpinnerDatePickerDialogBuilder()
            .context(it)
            .showDaySpinner(true)
            .callback { _, year, month, dayOfMonth ->
                listener.onDateSet(null, year, month, dayOfMonth)
            }

        selectedDate?.let { selected ->
            datePickerDialog.defaultDate(
                selected[Calendar.YEAR],
                selected[Calendar.MONTH] ,
                selected[Calendar.DAY_OF_MONTH]
            )
        }

        minDate?.let { min ->
            datePickerDialog.minDate(
                min[Calendar.YEAR],
                min[Calendar.MONTH] ,
                min[Calendar.DAY_OF_MONTH]
            )
        }

        maxDate?.let { max ->
            datePickerDialog.maxDate(
                max[Calendar.YEAR],
                max[Calendar.MONTH] ,
                max[Calendar.DAY_OF_MONTH]
            )
        }

        val dialog = datePickerDialog.build()
        dialog.show()
        // With dismissOnOk false, the positive button's handler is replaced by one that only
        // forwards the click to the dialog's onClick. This reports the date but leaves the dialog
        // open, so the caller must dismiss it. The dialog is shown first so the button exists when
        // it is looked up.
        if (dismissOnOk.not()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).onClick {
                dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }

        return dialog
    }

    return null
}

/**
 * Opens the platform date picker on selectedDate, or on today when it is null. minDate and maxDate
 * are applied as the exact millisecond instants of the given Calendars. Returns null when context
 * is null.
 */
fun View.showDatePickerDialog(
    listener: DatePickerDialog.OnDateSetListener,
    selectedDate: Calendar? = null,
    minDate: Calendar? = null,
    maxDate: Calendar? = null,
    dismissOnOk: Boolean = true
): Dialog? {
    context?.let {
        val calendarDate = selectedDate ?: Calendar.getInstance()

        val pickerDialog = DatePickerDialog(
            it,
            listener,
            calendarDate[Calendar.YEAR],
            calendarDate[Calendar.MONTH] ,
            calendarDate[Calendar.DAY_OF_MONTH]
        )

        minDate?.let {
            pickerDialog.datePicker.minDate = it.timeInMillis
        }
        maxDate?.let {
            pickerDialog.datePicker.maxDate = it.timeInMillis
        }
        pickerDialog.show()
        if (dismissOnOk.not()) {
            pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).onClick {
                pickerDialog.onClick(pickerDialog, DialogInterface.BUTTON_POSITIVE)
            }
        }
        return pickerDialog
    }

    return null
}

/**
 * Opens the platform time picker. A missing hour or minute each falls back to the current time's
 * value. The dialog is not returned, and with a null listener the picked time goes nowhere.
 */
fun View.showTimePickerSpinnerDialog(selectedHour: Int? = null, selectedMinute: Int? = null, is24Hours: Boolean = true, listener: TimePickerDialog.OnTimeSetListener? = null) {
    context?.let { context ->
        val calendar = Calendar.getInstance()
        val dialog = TimePickerDialog(
            context,
            listener,
            selectedHour ?: calendar[Calendar.HOUR_OF_DAY],
            selectedMinute ?: calendar[Calendar.MINUTE],
            /* is24HourView = */ is24Hours
        )

        dialog.show()
    }
}

/**
 * Makes the TextView open DateTimePickerDialog on click. selectedDate is shared and mutated in
 * place: each pick writes year through minute into it and zeroes the seconds, leaving milliseconds
 * as they were. It is then shown as a medium date with a short time, and the next click reopens on
 * the updated value. The caller's listener runs before selectedDate is changed, so reading
 * selectedDate inside it still gives the previous pick.
 */
fun TextView.enableDateTimePicker(selectedDate: Calendar, minDate: Calendar? = null, maxDate: Calendar? = null, minutesSteps: Int = 1, fm: FragmentManager, listener: DateTimePickerListener? = null) {
    val uiDateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)

    val dateTimeListener = object : DateTimePickerListener {
        override fun onDateTimeSet(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
            listener?.onDateTimeSet(year, month, day, hour, minute)
            selectedDate.set(Calendar.YEAR, year)
            selectedDate.set(Calendar.MONTH, month)
            selectedDate.set(Calendar.DAY_OF_MONTH, day)
            selectedDate.set(Calendar.HOUR_OF_DAY, hour)
            selectedDate.set(Calendar.MINUTE, minute)
            selectedDate.set(Calendar.SECOND, 0)
            setText(uiDateFormatter.format(selectedDate.time))
        }
    }

    onClick {
        val dialog = DateTimePickerDialog(
            /* selectedDate = */ selectedDate,
            /* minutesInterval = */ minutesSteps,
            /* minDate = */ minDate,
            /* maxDate = */ maxDate,
            /* callback = */ object : DateTimePickerDialog.Listener {
                override fun onDateTimePicked(date: Calendar) {
                    dateTimeListener.onDateTimeSet(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH], date[Calendar.HOUR_OF_DAY], date[Calendar.MINUTE])
                }
            })
        // Each click shows a new dialog instance through fm under this tag.
        dialog.show(fm, "DateTimePickerDialog")
    }
}

/**
 * The picker's max date is now moved back by minimumAge years, e.g. 18 gives the same moment 18
 * years ago, so any later day cannot be picked at all. The bound is fixed when this function runs,
 * not on each click.
 */
fun TextView.enableAgeRestrictedDatePicker(style: DatePickerStyle, selectedDate: Calendar, minimumAge: Int) {
    val minAllowedDate = Calendar.getInstance()
    minAllowedDate.add(Calendar.YEAR, -minimumAge) // latest date that still meets the minimum age
    enableDatePicker(style, selectedDate, restrictedMaxDate = minAllowedDate)
}

/**
 * Unlike enableAgeRestrictedDatePicker, days up to today stay selectable. A pick after the
 * minimum-age moment is rejected with an error dialog built from the given title and content
 * resources, and the picker stays open. A null initialDate opens the picker on today. Both bounds
 * are computed once, at setup.
 */
fun TextView.enableAgeRestrictedWithErrorDatePicker(style: DatePickerStyle, initialDate: Calendar?, minimumAge: Int, errorTitleResId: Int, errorContentResId: Int, listener: DatePickerListener? = null) {
    val minAllowedDate = Calendar.getInstance()
    minAllowedDate.add(Calendar.YEAR, -minimumAge) // latest date that still meets the minimum age
    val maxAllowedDate = Calendar.getInstance()

    enableDatePickerWithError(
        style = style,
        selectedDate = initialDate ?: Calendar.getInstance(),
        restrictedMaxDate = maxAllowedDate,
        invalidMaxDate = minAllowedDate,
        invalidDateErrorTitleResId = errorTitleResId,
        invalidDateErrorContentResId = errorContentResId,
        listener = listener
    )
}

/**
 * Caps the picker at the moment this function runs, so later days cannot be chosen; the bound does
 * not move forward on later clicks.
 */
fun TextView.enableTodayRestrictedDatePicker(style: DatePickerStyle, selectedDate: Calendar) {
    enableDatePicker(style, selectedDate, restrictedMaxDate = Calendar.getInstance())
}

/**
 * Two kinds of bounds apply. The restricted bounds limit what the picker itself allows. The
 * invalid bounds let a date be picked, then reject it with an error dialog while keeping the
 * picker open for another try. Accepted dates go to the listener and into the TextView.
 * selectedDate is only the picker's start date and is never updated, so every click reopens on it.
 */
fun TextView.enableDatePickerWithError(style: DatePickerStyle, selectedDate: Calendar? = null, restrictedMinDate: Calendar? = null, restrictedMaxDate: Calendar? = null, invalidMinDate: Calendar? = null, invalidMaxDate: Calendar? = null, invalidDateErrorTitleResId: Int? = null, invalidDateErrorContentResId: Int? = null, listener: DatePickerListener? = null) {
    val uiDateFormatter = DateFormat.getDateInstance()
    var dialog: Dialog? = null

    // The picked day is laid over the current time of day, so comparisons with the invalid bounds
    // also weigh the hours and minutes of now.
    val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->

        val selected = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }

        // && binds tighter than ||, so each bound is checked only when it is set, and a null bound
        // never rejects.
        if (invalidMinDate != null && selected < invalidMinDate || invalidMaxDate != null && selected > invalidMaxDate) {
            context.showDialog(
                titleResourceId = invalidDateErrorTitleResId,
                contentResourceId = invalidDateErrorContentResId ?: R.string.invalid_date,
                positiveButtonResourceId = android.R.string.ok
            )
            // Returning here leaves the picker open, because both pickers are opened with
            // dismissOnOk false and their OK button no longer dismisses.
            return@OnDateSetListener
        }

        // For the same reason, an accepted date has to close the dialog here, or it would stay on
        // screen.
        dialog?.dismiss() // Manually dismiss the dialog
        val date = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }

        listener?.onDateSet(date)
        setText(uiDateFormatter.format(date.time))
    }

    onClick {
        // Kept so the date listener can dismiss the dialog opened by the latest click. Stays null if
        // the view has no context.
        dialog = when (style) {
            DatePickerStyle.STANDARD -> showDatePickerDialog(
                listener = dateSetListener,
                selectedDate = selectedDate,
                minDate = restrictedMinDate,
                maxDate = restrictedMaxDate,
                dismissOnOk = false
            )

            DatePickerStyle.SPINNER -> showDatePickerSpinnerDialog(
                listener = dateSetListener,
                selectedDate = selectedDate,
                minDate = restrictedMinDate,
                maxDate = restrictedMaxDate,
                dismissOnOk = false
            )
        }
    }
}

/**
 * Each pick writes year, month and day into selectedDate in place, keeping its time of day, and
 * shows it in the default date format. The next click opens on the updated date, and both pickers
 * close on OK as usual.
 */
fun TextView.enableDatePicker(style: DatePickerStyle, selectedDate: Calendar, restrictedMinDate: Calendar? = null, restrictedMaxDate: Calendar? = null) {
    val uiDateFormatter = DateFormat.getDateInstance()

    val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        selectedDate.set(Calendar.YEAR, year)
        selectedDate.set(Calendar.MONTH, month)
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        setText(uiDateFormatter.format(selectedDate.time))
    }

    onClick {
        when (style) {
            DatePickerStyle.STANDARD -> showDatePickerDialog(
                listener = listener,
                selectedDate = selectedDate,
                minDate = restrictedMinDate,
                maxDate = restrictedMaxDate
            )
            DatePickerStyle.SPINNER -> showDatePickerSpinnerDialog(
                listener = listener,
                selectedDate = selectedDate,
                minDate = restrictedMinDate,
                maxDate = restrictedMaxDate
            )
        }
    }
}

/**
 * Linkifies every kind of link Linkify.ALL recognises in the text. A tap passes the URL to openURL
 * and a long press copies it; both return true to mark the event handled.
 */
fun TextView.handleLinks() {
    BetterLinkMovementMethod.linkify(Linkify.ALL, this)
        .setOnLinkClickListener { _, url ->
            openURL(context, url)
            true
        }.setOnLinkLongClickListener { _, url ->
            copyToClipboard(url)
            true
        }
}

/**
 * Puts data on the clipboard as plain text under a fixed label, then confirms with a short toast.
 */
fun View.copyToClipboard(data: String) {
    val ctx = this.context
    val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("CardSnacks", data)
    clipboard.setPrimaryClip(clip)
    val toast = Toast.makeText(ctx, R.string.copied_to_clipboard, Toast.LENGTH_SHORT)
    toast.show()
}

/**
 * Fills output when one is given, so a caller can reuse a Point, and otherwise fills a new one. If
 * the window manager or display is null, the point comes back unchanged; a new Point stays at 0,0.
 */
fun Activity.getDisplaySize(output: Point? = null): Point {
    val _output: Point = output ?: Point()
    windowManager?.let {
        it.defaultDisplay?.getSize(_output)
    }
    return _output
}

/**
 * Returns null when the fragment has no activity.
 */
fun Fragment.getDisplaySize(output: Point? = null): Point? {
    activity?.let {
        return it.getDisplaySize(output)
    }
    return null
}

/**
 * Builds, shows and returns an alert dialog, never null here. When both title and titleResourceId
 * are given, the resource wins because it is set later; content likewise beats contentResourceId.
 * Buttons are added with null listeners and only get their real handlers after show(). Replacing
 * the default handler is what lets the dismiss flags keep the dialog open.
 */
fun Context.showDialog(
    title: String? = null,
    titleResourceId: Int? = null,
    contentResourceId: Int? = null,
    content: String? = null,
    contentView: View? = null,
    positiveButtonResourceId: Int? = null,
    positiveButtonCallback: (DialogInterface.OnClickListener)? = null,
    positiveButtonDismiss: Boolean = true,
    negativeButtonResourceId: Int? = null,
    negativeButtonCallback: (DialogInterface.OnClickListener)? = null,
    negativeButtonDismiss: Boolean = true,
    options: Array<String>? = null,
    optionsCallback: (DialogInterface.OnClickListener)? = null,
    optionsDismiss: Boolean = true,
    linkifyMessage: Boolean = false
): Dialog? {
    val builder = AlertDialog.Builder(this, R.style.DialogStyle)

    title?.let {
        builder.setTitle(it)
    }

    titleResourceId?.let {
        builder.setTitle(it)
    }

    contentResourceId?.let {
        builder.setMessage(it)
    }

    content?.let {
        builder.setMessage(it)
    }

    contentView?.let {
        builder.setView(it)
    }

    positiveButtonResourceId?.let {
        builder.setPositiveButton(it, null)
    }

    negativeButtonResourceId?.let {
        builder.setNegativeButton(it, null)
    }

    // An empty options array is ignored, so no list appears.
    options?.takeIf { it.isNotEmpty() }?.let {
        builder.setItems(it, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    optionsCallback?.let { callback ->
                        callback.onClick(dialogInterface, which)
                    }
                    // Options dismiss after their callback runs, whereas the buttons below dismiss
                    // before running theirs.
                    if (optionsDismiss) {
                        dialogInterface?.dismiss()
                    }
                }
            }
        )
    }

    val dialog = builder.create()
    dialog.show()

    // button1 and button2 are the platform ids of the positive and negative buttons.
    val positiveButton: Button? = dialog.findViewById(android.R.id.button1)
    val negativeButton: Button? = dialog.findViewById(android.R.id.button2)

    if (linkifyMessage) {
        // Only the standard message view is linkified, so text inside a contentView is left as is.
        dialog.findViewById<TextView>(android.R.id.message)?.handleLinks()
    }

    // With positiveButtonDismiss false, the dialog stays open and only the callback runs, so the
    // caller decides when to close it.
    positiveButton?.onClick {
        if (positiveButtonDismiss) {
            dialog.dismiss()
        }
        positiveButtonCallback?.let {
            it.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
    }

    negativeButton?.onClick {
        if (negativeButtonDismiss) {
            dialog.dismiss()
        }
        negativeButtonCallback?.let {
            it.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    positiveButton?.apply {
        textColorResource = R.color.cardsnacksBlue
    }

    negativeButton?.apply {
        textColorResource = R.color.cardsnacksRed
    }

    return dialog
}

/**
 * Delegates to Context.showDialog, or returns null when the fragment's context is null.
 */
fun Fragment.showDialog(
    title: String? = null,
    titleResourceId: Int? = null,
    contentResourceId: Int? = null,
    content: String? = null,
    contentView: View? = null,
    positiveButtonResourceId: Int? = null,
    positiveButtonCallback: ((DialogInterface.OnClickListener))? = null,
    positiveButtonDismiss: Boolean = true,
    negativeButtonResourceId: Int? = null,
    negativeButtonCallback: ((DialogInterface.OnClickListener))? = null,
    negativeButtonDismiss: Boolean = true,
    options: Array<String>? = null,
    optionsCallback: ((DialogInterface.OnClickListener))? = null,
    optionsDismiss: Boolean = true,
    linkifyMessage: Boolean = false
): Dialog? {
    context?.let {
        return it.showDialog(
            title = title,
            titleResourceId = titleResourceId,
            contentResourceId = contentResourceId,
            content = content,
            contentView = contentView,
            positiveButtonResourceId = positiveButtonResourceId,
            positiveButtonCallback = positiveButtonCallback,
            positiveButtonDismiss = positiveButtonDismiss,
            negativeButtonResourceId = negativeButtonResourceId,
            negativeButtonCallback = negativeButtonCallback,
            negativeButtonDismiss = negativeButtonDismiss,
            options = options,
            optionsCallback = optionsCallback,
            optionsDismiss = optionsDismiss,
            linkifyMessage = linkifyMessage
        )
    }
    return null
}

/**
 * Same delegation for a view, returning null when its context is null.
 */
fun View.showDialog(
    title: String? = null,
    titleResourceId: Int? = null,
    contentResourceId: Int? = null,
    content: String? = null,
    contentView: View? = null,
    positiveButtonResourceId: Int? = null,
    positiveButtonCallback: ((DialogInterface.OnClickListener))? = null,
    positiveButtonDismiss: Boolean = true,
    negativeButtonResourceId: Int? = null,
    negativeButtonCallback: ((DialogInterface.OnClickListener))? = null,
    negativeButtonDismiss: Boolean = true,
    options: Array<String>? = null,
    optionsCallback: ((DialogInterface.OnClickListener))? = null,
    optionsDismiss: Boolean = true,
    linkifyMessage: Boolean = false
): Dialog? {
    context?.let {
        return it.showDialog(
            title = title,
            titleResourceId = titleResourceId,
            contentResourceId = contentResourceId,
            content = content,
            contentView = contentView,
            positiveButtonResourceId = positiveButtonResourceId,
            positiveButtonCallback = positiveButtonCallback,
            positiveButtonDismiss = positiveButtonDismiss,
            negativeButtonResourceId = negativeButtonResourceId,
            negativeButtonCallback = negativeButtonCallback,
            negativeButtonDismiss = negativeButtonDismiss,
            options = options,
            optionsCallback = optionsCallback,
            optionsDismiss = optionsDismiss,
            linkifyMessage = linkifyMessage
        )
    }
    return null
}

/**
 * SRC_ATOP paints the resolved colour over the background drawable while keeping its alpha, so a
 * rounded shape stays rounded but becomes a flat colour. The filter is set on the drawable the
 * view currently holds.
 */
fun View.setBackgroundColorResTint(@ColorRes colorResourceId: Int) {
    val mutableBg = background
    mutableBg.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, colorResourceId), PorterDuff.Mode.SRC_ATOP)
}

/**
 * Same tint as setBackgroundColorResTint, but takes an already resolved ARGB colour.
 */
fun View.setBackgroundColorTint(@ColorInt color: Int) {
    val mutableBg = background
    mutableBg.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

/**
 * KeyPath("**") matches every layer, so the colour filter applies to the whole animation. A null
 * colour adds nothing and removes no earlier filter. The callback builds a new filter each time
 * Lottie asks for a value.
 */
fun LottieAnimationView.applyOverallColorFilter(@ColorInt color: Int?) {
    if (color != null) {
        val clr = color
        addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER,
            object : SimpleLottieValueCallback<ColorFilter?> {
                override fun getValue(frameInfo: LottieFrameInfo<ColorFilter?>): ColorFilter? {
                    return PorterDuffColorFilter(clr, PorterDuff.Mode.SRC_ATOP)
                }
            }
        )
    }
}
