/*
 * Builds a screen for adding a reminder for a contact or editing an existing one: it inflates the
 * add_reminder layout, wires its type options, month and day wheels and save button, and reports
 * results through Listener. User input lands in four private fields (selectedType,
 * selectedCustomOccasion, selectedMonth, selectedDay), and the save handler reads them at the
 * moment of the tap. A type tap slides an indicator across and commits the new type only when that
 * slide ends. selectionAnimation is shared so that one slide runs at a time. Setting reminder
 * loads its date and type into the wheels and fields, setting contact only shows the name, and
 * reset returns everything to birthday, month index 0 and day 1.
 */
package galvetro.cardsnacks.screens.reminders

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.github.florent37.singledateandtimepicker.widget.WheelMonthPicker

import java.util.Calendar

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.toPx

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource

/**
 * Provides an interface for adding or editing a reminder.
 *
 * If [contact] is specified, it shows an interface for creating a reminder for that contact.
 *
 * If [reminder] is specified, it shows an interface for editing that reminder.
 *
 * When saving an edit, the [Listener.onReminderEdited] listener is called with the selected type,
 * month and day, the reminder's id and its contact name. When saving an add, [Listener.onReminderSave]
 * is called with the reminder type, the contact to create the reminder for and the selected month
 * and day.
 *
 * In either case, if the back button is tapped, the [Listener.onBack] listener is called.
 */
class AddEditReminderView : RelativeLayout {

    /**
     * A listener for the various events that can be emitted from the view
     */
    interface Listener {
        /**
         * Called when the back arrow is tapped; the view itself does nothing else in response.
         */
        fun onBack()
        /**
         * name is "birthday", "anniversary", the custom occasion name, or "" when none was
         * entered. month is an index as Calendar.MONTH numbers it (January is 0), day is the day
         * of the month, and contactName falls back to "" when the reminder has none.
         */
        fun onReminderEdited(name: String, month: Int, day: Int, id: Int, contactName: String)
        /**
         * Same name, month and day rules as onReminderEdited, with the contact passed through as
         * it was stored in the contact property.
         */
        fun onReminderSave(name: String, contact: Contact, month: Int, day: Int)
    }

    /**
     * Inflates the layout into this view, then wires every control. The two other constructors
     * repeat this body line for line, so a change here has to be made in all three.
     */
    constructor(context: Context) : super(context) {
        RelativeLayout.inflate(context, R.layout.add_reminder, this)
        // setupAndroidUI is given the nav bar and status bar background views from the layout just
        // inflated, so it must run after inflate.
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )
        findViewById<ImageView>(R.id.back_from_add)?.onClick { listener?.onBack() }
        // Each type tap starts the indicator slide and sets selectedType only once the slide ends.
        // While a slide is still running, the tap is ignored and the type stays as it was.
        findViewById<LinearLayout>(R.id.birthday)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.birthday)) {
                selectedType = TYPE_BIRTHDAY
            }
        }
        findViewById<LinearLayout>(R.id.anniversary)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.anniversary)) {
                selectedType = TYPE_ANNIVERSARY
            }
        }
        // The dialog opens right away, not after the slide. It opens even when a running slide
        // made this tap a no-op for the type.
        findViewById<LinearLayout>(R.id.other)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.other)) {
                selectedType = TYPE_OTHER
            }
            showOtherTypeDialog()
        }
        // A month change is pushed into the day wheel before it is stored, so the day wheel knows
        // the month that was last picked.
        findViewById<WheelMonthPicker>(R.id.date_picker_month)?.setListener { _, monthIndex, _ ->
            findViewById<WheelOnlyDayPicker>(R.id.date_picker_day).month = monthIndex
            selectedMonth = monthIndex
        }
        // selectedDay changes only through this callback, the reminder setter and reset; it is not
        // read back from the wheel at save time.
        findViewById<WheelOnlyDayPicker>(R.id.date_picker_day)?.dayListener = object : WheelOnlyDayPicker.Listener {
            override fun onDaySelected(day: Int) {
                selectedDay = day
            }
        }
        // Save reads the fields as they are at tap time, so a type tapped within the 250 ms slide
        // is not yet included. contact and reminder are checked separately: with both set, both
        // listeners fire, add first; with neither set, the tap does nothing.
        findViewById<TextView>(R.id.save).onClick {
            contact?.let {
                listener?.onReminderSave(
                    when (selectedType) {
                        // Any type other than the two fixed ones maps to the custom occasion name,
                        // or to "" if no name was confirmed in the dialog.
                        TYPE_BIRTHDAY -> "birthday"
                        TYPE_ANNIVERSARY -> "anniversary"
                        else -> selectedCustomOccasion ?: ""
                    },
                    it,
                    selectedMonth,
                    selectedDay
                )
            }
            // The reminder's id and contact name come from the stored reminder, while the type and
            // date come from the current selections.
            reminder?.let {
                listener?.onReminderEdited(
                    when (selectedType) {
                        TYPE_BIRTHDAY -> "birthday"
                        TYPE_ANNIVERSARY -> "anniversary"
                        else -> selectedCustomOccasion ?: ""
                    },
                    selectedMonth,
                    selectedDay,
                    it.reminder_id,
                    it.other_user_name ?: ""
                )
            }
        }
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        RelativeLayout.inflate(context, R.layout.add_reminder, this)
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )
        findViewById<ImageView>(R.id.back_from_add)?.onClick { listener?.onBack() }
        findViewById<LinearLayout>(R.id.birthday)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.birthday)) {
                selectedType = TYPE_BIRTHDAY
            }
        }
        findViewById<LinearLayout>(R.id.anniversary)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.anniversary)) {
                selectedType = TYPE_ANNIVERSARY
            }
        }
        findViewById<LinearLayout>(R.id.other)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.other)) {
                selectedType = TYPE_OTHER
            }
            showOtherTypeDialog()
        }
        findViewById<WheelMonthPicker>(R.id.date_picker_month)?.setListener { _, monthIndex, _ ->
            findViewById<WheelOnlyDayPicker>(R.id.date_picker_day).month = monthIndex
            selectedMonth = monthIndex
        }
        findViewById<WheelOnlyDayPicker>(R.id.date_picker_day)?.dayListener = object : WheelOnlyDayPicker.Listener {
            override fun onDaySelected(day: Int) {
                selectedDay = day
            }
        }
        findViewById<TextView>(R.id.save).onClick {
            contact?.let {
                listener?.onReminderSave(
                    when (selectedType) {
                        TYPE_BIRTHDAY -> "birthday"
                        TYPE_ANNIVERSARY -> "anniversary"
                        else -> selectedCustomOccasion ?: ""
                    },
                    it,
                    selectedMonth,
                    selectedDay
                )
            }
            reminder?.let {
                listener?.onReminderEdited(
                    when (selectedType) {
                        TYPE_BIRTHDAY -> "birthday"
                        TYPE_ANNIVERSARY -> "anniversary"
                        else -> selectedCustomOccasion ?: ""
                    },
                    selectedMonth,
                    selectedDay,
                    it.reminder_id,
                    it.other_user_name ?: ""
                )
            }
        }
    }

    /**
     * Same setup as the single-argument constructor, with the style attribute also passed to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        RelativeLayout.inflate(context, R.layout.add_reminder, this)
        setupAndroidUI(
            this,
            findViewById(R.id.navbarBackground),
            findViewById(R.id.statusbarBackground)
        )
        findViewById<ImageView>(R.id.back_from_add)?.onClick { listener?.onBack() }
        findViewById<LinearLayout>(R.id.birthday)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.birthday)) {
                selectedType = TYPE_BIRTHDAY
            }
        }
        findViewById<LinearLayout>(R.id.anniversary)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.anniversary)) {
                selectedType = TYPE_ANNIVERSARY
            }
        }
        findViewById<LinearLayout>(R.id.other)?.onClick {
            runTypeSelectionAnimation(findViewById(R.id.other)) {
                selectedType = TYPE_OTHER
            }
            showOtherTypeDialog()
        }
        findViewById<WheelMonthPicker>(R.id.date_picker_month)?.setListener { _, monthIndex, _ ->
            findViewById<WheelOnlyDayPicker>(R.id.date_picker_day).month = monthIndex
            selectedMonth = monthIndex
        }
        findViewById<WheelOnlyDayPicker>(R.id.date_picker_day)?.dayListener = object : WheelOnlyDayPicker.Listener {
            override fun onDaySelected(day: Int) {
                selectedDay = day
            }
        }
        findViewById<TextView>(R.id.save).onClick {
            contact?.let {
                listener?.onReminderSave(
                    when (selectedType) {
                        TYPE_BIRTHDAY -> "birthday"
                        TYPE_ANNIVERSARY -> "anniversary"
                        else -> selectedCustomOccasion ?: ""
                    },
                    it,
                    selectedMonth,
                    selectedDay
                )
            }
            reminder?.let {
                listener?.onReminderEdited(
                    when (selectedType) {
                        TYPE_BIRTHDAY -> "birthday"
                        TYPE_ANNIVERSARY -> "anniversary"
                        else -> selectedCustomOccasion ?: ""
                    },
                    selectedMonth,
                    selectedDay,
                    it.reminder_id,
                    it.other_user_name ?: ""
                )
            }
        }
    }

    /**
     * The slide now in progress or the last one run. Type taps, the reminder setter and reset all
     * share it, so only one slide moves the indicator at a time.
     */
    private var selectionAnimation: ValueAnimator? = null

    /**
     * Shows a text-input dialog for a custom occasion name. Only the positive button stores the
     * text, so cancelling keeps the previous name, and confirming an empty field stores "".
     */
    private fun showOtherTypeDialog() {
        val occasionName = EditText(context)
        showDialog(
            null,
            R.string.add_occasion_name,
            contentView = occasionName,
            positiveButtonResourceId = R.string.add,
            positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                selectedCustomOccasion = occasionName.text.toString()
            },
            negativeButtonResourceId = android.R.string.cancel
        )
        // The styling comes after showDialog because the cast below needs the input to already
        // carry FrameLayout layout params, which it only gets from the parent it is added to.
        val buffer = 12.0F.toPx(this.resources)
        val smallBuffer = 8.0F.toPx(this.resources)
        val extra = 24.0F.toPx(this.resources)
        occasionName.hintResource = R.string.occasion_name
        occasionName.setPadding(buffer, smallBuffer, buffer, smallBuffer)
        val params = occasionName.layoutParams as FrameLayout.LayoutParams
        // The side margins match the padding; the top margin is larger and the bottom margin is 0.
        params.setMargins(buffer, extra, buffer, 0)
        if (context != null) {
            occasionName.setHintTextColor(ContextCompat.getColor(context, R.color.grayB2))
            occasionName.typeface = ResourcesCompat.getFont(context, R.font.avenir_next_ltpro_demi)
        }
        occasionName.textSize = 16.0F
        occasionName.textColorResource = R.color.gray4A
        occasionName.backgroundResource = R.drawable.bg_input
    }

    /**
     * Slides the type indicator's translationX from its current value to target.x over 250 ms and
     * runs callback when the slide ends. If a slide is still running, the call does nothing at
     * all, callback included.
     */
    private fun runTypeSelectionAnimation(target: View, callback: Runnable? = null) {
        if (selectionAnimation?.isRunning != true) {
            // Starting from the current translationX rather than a fixed position lets a new slide
            // pick up where a cancelled one stopped.
            selectionAnimation =
                ValueAnimator.ofFloat(findViewById<View>(R.id.type_selector_indicator).translationX, target.x)
            selectionAnimation?.addUpdateListener {
                findViewById<View>(R.id.type_selector_indicator).translationX =
                    it.animatedValue as Float
            }
            selectionAnimation?.addListener(object : Animator.AnimatorListener {
                // onAnimationEnd also fires after cancel. This is why the reminder setter and
                // reset remove the listeners before cancelling.
                override fun onAnimationEnd(animation: Animator) {
                    callback?.run()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            selectionAnimation?.duration = 250
            selectionAnimation?.start()
        }
    }

    /**
     * The contact to add this reminder to. Meant to be specified only when adding a reminder (i.e.
     * not editing). When the user taps the "save" button, [Listener.onReminderSave] will be called
     * with the specified contact.
     */
    var contact: Contact? = null
        set(value) {
            // Setting null clears the shown contact name; the reminder is left alone.
            field = value
            findViewById<TextView>(R.id.target_contact).text = value?.displayName
        }

    /**
     * The reminder to edit if you're editing a reminder. Meant to be specified only when editing a
     * reminder. When the user taps the "save" button, [Listener.onReminderEdited] will be called
     * with the specified reminder's id and contact name.
     */
    var reminder: Reminder? = null
        set(value) {
            // A null value is stored, but the wheels, fields and shown name stay as they were.
            field = value
            if (value != null) {
                findViewById<TextView>(R.id.target_contact).text = value.other_user_name
                // Worked example: a date of 15 March gives selectedMonth 2 (Calendar months start
                // at 0) and selectedDay 15. The day wheel then scrolls to position 14 and the
                // month wheel to 2.
                val c = Calendar.getInstance()
                c.time = value.reminder_date
                selectedMonth = c.get(Calendar.MONTH)
                selectedDay = c.get(Calendar.DAY_OF_MONTH)

                // The day wheel gets the month before its scroll. The day position is selectedDay
                // - 1 because wheel positions start at 0.
                findViewById<WheelOnlyDayPicker>(R.id.date_picker_day).month = selectedMonth
                findViewById<WheelOnlyDayPicker>(R.id.date_picker_day)
                    .scrollTo(selectedDay - 1)
                // post defers the month wheel's scroll to a later turn of the UI thread's message
                // queue instead of running it inside this setter.
                findViewById<WheelMonthPicker>(R.id.date_picker_month).post {
                    findViewById<WheelMonthPicker>(R.id.date_picker_month)?.scrollTo(
                        selectedMonth
                    )
                }
                // Removing the listeners before cancel stops a slide that was under way from
                // setting its own type when cancel ends it. Cancel also clears the running check,
                // so the new slide below can start.
                selectionAnimation?.removeAllListeners()
                selectionAnimation?.cancel()
                // Matching ignores case, so "Birthday" also selects birthday; a null name takes
                // the else branch.
                when (value.reminder_name?.toLowerCase()) {
                    "birthday" -> {
                        runTypeSelectionAnimation(findViewById(R.id.birthday)) {
                            selectedType = TYPE_BIRTHDAY
                        }
                    }
                    "anniversary" -> {
                        runTypeSelectionAnimation(findViewById(R.id.anniversary)) {
                            selectedType = TYPE_ANNIVERSARY
                        }
                    }
                    else -> {
                        // The occasion name is read from the reminder here. The dialog can
                        // replace it later.
                        selectedCustomOccasion = value.reminder_name
                        runTypeSelectionAnimation(findViewById(R.id.other)) {
                            selectedType = TYPE_OTHER
                        }
                    }
                }
            }
        }

    /**
     * The [Listener] to handle events specific to this view
     */
    var listener: Listener? = null

    companion object {
        /**
         * Type codes held in selectedType. Save turns the first two into "birthday" and
         * "anniversary" and any other code into the custom occasion name.
         */
        private const val TYPE_BIRTHDAY = 0
        private const val TYPE_ANNIVERSARY = 1
        private const val TYPE_OTHER = 2
    }

    /** Selected reminder type from the three presented options */
    private var selectedType: Int = TYPE_BIRTHDAY
    /** If a reminder is of the custom type, the custom category */
    private var selectedCustomOccasion: String? = null
    /** Selected month of the year for the reminder */
    private var selectedMonth: Int = 0
    /** Selected day of the month for the reminder */
    private var selectedDay: Int = 1

    /**
     * Resets the UI to the original settings
     */
    fun reset() {
        // No callback is passed, so the type is set directly below instead of after the slide. A
        // slide that is already running is cancelled first, along with its callback.
        selectionAnimation?.removeAllListeners()
        selectionAnimation?.cancel()
        runTypeSelectionAnimation(findViewById(R.id.birthday))
        selectedType = TYPE_BIRTHDAY
        selectedCustomOccasion = null
        selectedMonth = 0
        selectedDay = 1
        // Clearing contact also clears the shown name; clearing reminder only nulls the field.
        contact = null
        reminder = null
        // The wheels go back to their first positions, matching the month index 0 and day 1 set
        // above.
        findViewById<WheelMonthPicker>(R.id.date_picker_month)?.scrollTo(0)
        findViewById<WheelOnlyDayPicker>(R.id.date_picker_day)?.scrollTo(0)
    }
}
