/*
 * Shows the signed-in user's reminders as a list with month headers, and lets the user add, edit
 * and delete them through two panels that slide in over the list. A tap on "add" or the empty
 * state opens the contact list panel; choosing a contact opens the add/edit form; saving or
 * editing posts the request to bgThread and then reloads the list. Every network path ends in
 * loadReminders, which swaps between the spinner, the list and the empty view through View.post.
 * The displayingScreen field tracks which panel is in front so that onBackPressed can close the
 * topmost one.
 */
package galvetro.cardsnacks.screens.reminders

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.utils.ContactsHelper
import galvetro.cardsnacks.utils.getDefaultLocale
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.getScreenSize
import galvetro.cardsnacks.utils.setupAndroidUI
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The three constructors run the same wiring. None of them fetches data, so the spinner stays
 * visible until the host calls loadReminders.
 */
class RemindersView : RelativeLayout {
    
    /**
     * Host callbacks. When it is null, the back button, the contacts permission request after the
     * contact list opens, and "create card" do nothing.
     */
    var listener: Listener? = null
    
    /**
     * Locale.US keeps English month names in the date sent to the server whatever the device
     * language. Calendar.MONTH is zero-based, so month 0 is formatted as January.
     */
    internal val apiDateFormatter = SimpleDateFormat("dd-MMMM-yyyy", Locale.US)
    /**
     * Holds one of the SCREEN_ constants. It is set when an open or close animation starts, not
     * when it ends.
     */
    private var displayingScreen = 0
    /**
     * Reused by addMonthsToReminders for every reminder, so that method overwrites its time on
     * each call.
     */
    private val calendar: Calendar by lazy {
        Calendar.getInstance()
    }
    /**
     * Header labels follow the locale from getDefaultLocale, unlike apiDateFormatter, which is
     * fixed to US.
     */
    private val monthHeaderFormatter: SimpleDateFormat by lazy {
        val context = context

        val locale = getDefaultLocale(context)

        SimpleDateFormat("MMMM yyyy", locale)
    }
    
    /**
     * Created on first access, which happens when a constructor attaches it to the RecyclerView.
     */
    internal val adapter by lazy {
        val context = context
        
        val listener = object : RemindersAdapter.Listener {
            override fun onReminderSelected(reminder: Reminder) {
                // The dialog gets this reminder and routes its three actions back to createCard,
                // editReminder and deleteReminder.
                val dialog = ReminderDialog(object : ReminderDialog.Listener {
                    override fun onCreateCard() {
                        createCard(reminder)
                    }

                    override fun onEditReminder() {
                        editReminder(reminder)
                    }

                    override fun onDeleteReminder() {
                        deleteReminder(reminder)
                    }
                }, reminder)
                
                // The context is cast to FragmentActivity, so this view has to live in a
                // FragmentActivity or the tap throws ClassCastException.
                dialog.show((getContext() as FragmentActivity).getSupportFragmentManager(), "ReminderDialog")
            }
        }
        
        RemindersAdapter(context, listener)
    }
    
    /**
     * Inflates the layout into this RelativeLayout, wires the clicks and the two panel listeners,
     * sets the first visibilities and attaches the adapter.
     */
    constructor(context: Context) : super(context) {
        RelativeLayout.inflate(context, R.layout.reminders, this)
        
        setupAndroidUI(this, findViewById(R.id.navbarBackground), findViewById(R.id.statusbarBackground))
        
        // Bottom padding equal to the navbar height keeps the last rows from sitting under the
        // navigation bar.
        findViewById<RecyclerView>(R.id.reminder_list)?.setPadding(0, 0, 0, getNavbarHeight(this))
        findViewById<ImageView>(R.id.add)?.onClick {
            showContactsList()
        }
        findViewById<ConstraintLayout>(R.id.empty)?.onClick {
            showContactsList()
        }
        findViewById<ImageView>(R.id.reminders_back)?.onClick {
            listener?.onBack()
        }
        // Back on the contact list closes it through onBackPressed. Picking a contact opens the
        // add form with that contact and no reminder.
        findViewById<AddReminderContactListView>(R.id.contacts_list)?.listener = object : AddReminderContactListView.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onContactSelected(contact: Contact) {
                showAddReminder(contact)
            }
        }

        // Starting state: the spinner is visible and both the list and the empty view are gone,
        // until loadReminders decides which one to show.
        val loading = findViewById<ContentLoadingProgressBar>(R.id.loading)
        loading.visibility = View.VISIBLE

        val list = findViewById<RecyclerView>(R.id.reminder_list)
        list.visibility = View.GONE
        
        val empty = findViewById<ConstraintLayout>(R.id.empty)
        empty.visibility = View.GONE
        
        // The form reports either a new reminder with a contact or an edit with a reminder id and
        // contact name. Each report triggers a request and a reload.
        findViewById<AddEditReminderView>(R.id.add_reminder)?.listener = object : AddEditReminderView.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onReminderSave(name: String, contact: Contact, month: Int, day: Int) {
                // The request runs inside bgThread.post, so the hide calls below run right after
                // posting, without waiting for the server.
                this@RemindersView.bgThread.post {
                    val token = this@RemindersView.currentSessionToken
                    
                    // With no session token nothing is sent and no reload happens, so the list
                    // keeps its current state.
                    if (token != null) {
                        // View.post moves these visibility changes onto the UI thread. The spinner
                        // replaces both the list and the empty view while the request is out.
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.reminder_list).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.empty).visibility = View.GONE
                        }
                        
                        try {
                            val helper = ContactsHelper(context)

                            // Both the email and the phone are looked up from the same
                            // phoneOrEmail lookup key. A null key or a failed lookup becomes an
                            // empty string in the request.
                            val email: String? = if (contact.phoneOrEmail != null) helper.getEmailFromLookupKey(contact.phoneOrEmail!!) else null

                            val phone: String? = if (contact.phoneOrEmail != null) helper.getPhoneNumberFromLookupKey(contact.phoneOrEmail!!) else null

                            // The date is today's calendar with month and day replaced, so the
                            // year is the current one. Calendar is lenient, so month 1 with day 31
                            // rolls over into March.
                            val res = this@RemindersView.api.createReminder(token, apiDateFormatter.format(Calendar.getInstance().apply {
                                time = Date()

                                set(Calendar.MONTH, month)

                                set(Calendar.DAY_OF_MONTH, day)
                            }.time), name, email ?: "", contact.displayName ?: "", phone ?: "").execute()

                            // Only 201 counts as created. Any other code shows the error body, or
                            // "ERROR <code>" when there is none, and logs it. Every branch then
                            // reloads.
                            if (res.code() == 201) {
                                loadReminders()
                            } else {
                                val error = res.errorBody()?.string()
                                Toast.makeText(context, error ?: "ERROR ${res.code()}", Toast.LENGTH_SHORT).show()
                                logEvent(context, "create_reminder_failed", error)
                                loadReminders()
                            }
                        } catch (e: Exception) {
                            // A null exception message shows as the text "null", because toString
                            // is called on a nullable String.
                            Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                            logExceptionEvent(context, "create_reminder_failed", e)
                            loadReminders()
                        }
                    }
                }

                // Both panels slide out together, which brings the user back to the reminders list
                // after an add.
                hideAddReminder()
                hideContacts()
            }

            // The edit sends the contact name and the reminder id, not a Contact, so no contact
            // lookup is done here.
            override fun onReminderEdited(name: String, month: Int, day: Int, id: Int, contactName: String) {
                this@RemindersView.bgThread.post {
                    val token = this@RemindersView.currentSessionToken

                    // Only the spinner is shown here; the list and the empty view keep their
                    // visibility until the reload sets them.
                    if (token != null) {
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
                        }

                        try {
                            // Same date rule as on save: the current year, with the chosen
                            // zero-based month and the chosen day.
                            val res = this@RemindersView.api.editReminder(token, contactName, apiDateFormatter.format(Calendar.getInstance().apply {
                                time = Date()

                                set(Calendar.MONTH, month)

                                set(Calendar.DAY_OF_MONTH, day)
                            }.time), id, name).execute()

                            // As with create, only 201 is taken as success. Both outcomes and
                            // exceptions end in loadReminders.
                            if (res.code() == 201) {
                                loadReminders()
                            } else {
                                val error = res.errorBody()?.string()
                                logEvent(context, "edit_reminder_failed", error)
                                Toast.makeText(context, error ?: "ERROR ${res.code()}", Toast.LENGTH_SHORT).show()
                                loadReminders()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                            logExceptionEvent(context, "edit_reminder_failed", e)
                            loadReminders()
                        }
                    }
                }

                // Only the form is closed. Editing is reached from the list, so the contact list
                // is not open.
                hideAddReminder()
            }
        }

        // Same list setup as the other constructors: a vertical linear layout fed by the lazily
        // built adapter.
        list.setHasFixedSize(false)
        
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        
        list.adapter = adapter
    }
    
    /**
     * Inflation constructor with attributes. Its body repeats the one-argument constructor step
     * for step.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        RelativeLayout.inflate(context, R.layout.reminders, this)

        setupAndroidUI(this, findViewById(R.id.navbarBackground), findViewById(R.id.statusbarBackground))

        findViewById<RecyclerView>(R.id.reminder_list)?.setPadding(0, 0, 0, getNavbarHeight(this))
        findViewById<ImageView>(R.id.add)?.onClick {
            showContactsList()
        }
        findViewById<ConstraintLayout>(R.id.empty)?.onClick {
            showContactsList()
        }
        findViewById<ImageView>(R.id.reminders_back)?.onClick {
            listener?.onBack()
        }
        findViewById<AddReminderContactListView>(R.id.contacts_list)?.listener = object : AddReminderContactListView.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onContactSelected(contact: Contact) {
                showAddReminder(contact)
            }
        }

        val loading = findViewById<ContentLoadingProgressBar>(R.id.loading)
        loading.visibility = View.VISIBLE

        val list = findViewById<RecyclerView>(R.id.reminder_list)
        list.visibility = View.GONE

        val empty = findViewById<ConstraintLayout>(R.id.empty)
        empty.visibility = View.GONE

        findViewById<AddEditReminderView>(R.id.add_reminder)?.listener = object : AddEditReminderView.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onReminderSave(name: String, contact: Contact, month: Int, day: Int) {
                this@RemindersView.bgThread.post {
                    val token = this@RemindersView.currentSessionToken

                    if (token != null) {
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.reminder_list).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.empty).visibility = View.GONE
                        }

                        try {
                            val helper = ContactsHelper(context)

                            val email: String? = if (contact.phoneOrEmail != null) helper.getEmailFromLookupKey(contact.phoneOrEmail!!) else null

                            val phone: String? = if (contact.phoneOrEmail != null) helper.getPhoneNumberFromLookupKey(contact.phoneOrEmail!!) else null

                            val res = this@RemindersView.api.createReminder(token, apiDateFormatter.format(Calendar.getInstance().apply {
                                time = Date()

                                set(Calendar.MONTH, month)

                                set(Calendar.DAY_OF_MONTH, day)
                            }.time), name, email ?: "", contact.displayName ?: "", phone ?: "").execute()

                            if (res.code() == 201) {
                                loadReminders()
                            } else {
                                val error = res.errorBody()?.string()
                                Toast.makeText(context, error ?: "ERROR ${res.code()}", Toast.LENGTH_SHORT).show()
                                logEvent(context, "create_reminder_failed", error)
                                loadReminders()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                            logExceptionEvent(context, "create_reminder_failed", e)
                            loadReminders()
                        }
                    }
                }

                hideAddReminder()
                hideContacts()
            }

            override fun onReminderEdited(name: String, month: Int, day: Int, id: Int, contactName: String) {
                this@RemindersView.bgThread.post {
                    val token = this@RemindersView.currentSessionToken

                    if (token != null) {
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
                        }

                        try {
                            val res = this@RemindersView.api.editReminder(token, contactName, apiDateFormatter.format(Calendar.getInstance().apply {
                                time = Date()

                                set(Calendar.MONTH, month)

                                set(Calendar.DAY_OF_MONTH, day)
                            }.time), id, name).execute()

                            if (res.code() == 201) {
                                loadReminders()
                            } else {
                                val error = res.errorBody()?.string()
                                logEvent(context, "edit_reminder_failed", error)
                                Toast.makeText(context, error ?: "ERROR ${res.code()}", Toast.LENGTH_SHORT).show()
                                loadReminders()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                            logExceptionEvent(context, "edit_reminder_failed", e)
                            loadReminders()
                        }
                    }
                }

                hideAddReminder()
            }
        }
        
        list.setHasFixedSize(false)

        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        list.adapter = adapter
    }
    
    /**
     * Constructor with a style attribute. Its body again repeats the same wiring, so a change to
     * the setup has to be made in all three.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.reminders, this)

        setupAndroidUI(this, findViewById(R.id.navbarBackground), findViewById(R.id.statusbarBackground))

        findViewById<RecyclerView>(R.id.reminder_list)?.setPadding(0, 0, 0, getNavbarHeight(this))
        findViewById<ImageView>(R.id.add)?.onClick {
            showContactsList()
        }
        findViewById<ConstraintLayout>(R.id.empty)?.onClick {
            showContactsList()
        }
        findViewById<ImageView>(R.id.reminders_back)?.onClick {
            listener?.onBack()
        }
        findViewById<AddReminderContactListView>(R.id.contacts_list)?.listener = object : AddReminderContactListView.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onContactSelected(contact: Contact) {
                showAddReminder(contact)
            }
        }

        val loading = findViewById<ContentLoadingProgressBar>(R.id.loading)
        loading.visibility = View.VISIBLE

        val list = findViewById<RecyclerView>(R.id.reminder_list)
        list.visibility = View.GONE

        val empty = findViewById<ConstraintLayout>(R.id.empty)
        empty.visibility = View.GONE

        findViewById<AddEditReminderView>(R.id.add_reminder)?.listener = object : AddEditReminderView.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onReminderSave(name: String, contact: Contact, month: Int, day: Int) {
                this@RemindersView.bgThread.post {
                    val token = this@RemindersView.currentSessionToken

                    if (token != null) {
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.reminder_list).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.empty).visibility = View.GONE
                        }

                        try {
                            val helper = ContactsHelper(context)

                            val email: String? = if (contact.phoneOrEmail != null) helper.getEmailFromLookupKey(contact.phoneOrEmail!!) else null

                            val phone: String? = if (contact.phoneOrEmail != null) helper.getPhoneNumberFromLookupKey(contact.phoneOrEmail!!) else null

                            val res = this@RemindersView.api.createReminder(token, apiDateFormatter.format(Calendar.getInstance().apply {
                                time = Date()

                                set(Calendar.MONTH, month)

                                set(Calendar.DAY_OF_MONTH, day)
                            }.time), name, email ?: "", contact.displayName ?: "", phone ?: "").execute()

                            if (res.code() == 201) {
                                loadReminders()
                            } else {
                                val error = res.errorBody()?.string()
                                Toast.makeText(context, error ?: "ERROR ${res.code()}", Toast.LENGTH_SHORT).show()
                                logEvent(context, "create_reminder_failed", error)
                                loadReminders()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                            logExceptionEvent(context, "create_reminder_failed", e)
                            loadReminders()
                        }
                    }
                }

                hideAddReminder()
                hideContacts()
            }

            override fun onReminderEdited(name: String, month: Int, day: Int, id: Int, contactName: String) {
                this@RemindersView.bgThread.post {
                    val token = this@RemindersView.currentSessionToken

                    if (token != null) {
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
                        }

                        try {
                            val res = this@RemindersView.api.editReminder(token, contactName, apiDateFormatter.format(Calendar.getInstance().apply {
                                time = Date()

                                set(Calendar.MONTH, month)

                                set(Calendar.DAY_OF_MONTH, day)
                            }.time), id, name).execute()

                            if (res.code() == 201) {
                                loadReminders()
                            } else {
                                val error = res.errorBody()?.string()
                                logEvent(context, "edit_reminder_failed", error)
                                Toast.makeText(context, error ?: "ERROR ${res.code()}", Toast.LENGTH_SHORT).show()
                                loadReminders()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                            logExceptionEvent(context, "edit_reminder_failed", e)
                            loadReminders()
                        }
                    }
                }

                hideAddReminder()
            }
        }

        list.setHasFixedSize(false)

        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        list.adapter = adapter
    }
    
    /**
     * Fetches the reminders on bgThread and shows exactly one of the spinner, the list or the
     * empty view. With a null token it returns without touching the views.
     */
    fun loadReminders() {
        this@RemindersView.bgThread.post {
            try {
                val token = this@RemindersView.currentSessionToken
                
                if (token != null) {
                    val res = this@RemindersView.api.getMyReminders(token).execute()

                    // Only 200 is taken as success. Any other code shows the empty view and logs
                    // the error body.
                    if (res.code() == 200) {
                        val result = res.body()
                        
                        // A null body and an empty list are treated the same: the empty view,
                        // whose tap opens the contact list.
                        if (result == null || result.isEmpty()) {
                            findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                                findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.reminder_list).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                                // The month headers are built and submitted on the UI thread,
                                // inside the same post that reveals the list.
                                adapter.submitList(addMonthsToReminders(result))

                                findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.reminder_list).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.empty).visibility = View.GONE
                            }
                        }
                    } else {
                        findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                            findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.reminder_list).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
                        }

                        logEvent(context, "get_reminders_failed", res.errorBody()?.string())
                    }
                }
            } catch (e: Exception) {
                // Any exception during the request falls back to the empty view, so the spinner
                // never stays stuck after a failed load.
                findViewById<ContentLoadingProgressBar>(R.id.loading)?.post {
                    findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.reminder_list).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
                }

                logExceptionEvent(context, "get_reminders_failed", e)
            }
        }
    }
    

    /**
     * Built on first use, so the screen width is read once, at the first open. It slides the
     * contact list from the right edge (x = width) to x = 0.
     */
    private val openContactListAnimation: ValueAnimator by lazy {
        val realScreenWidth = getScreenSize(this).x
        
        val anim = ValueAnimator.ofFloat(realScreenWidth.toFloat(), 0F)
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                findViewById<AddReminderContactListView>(R.id.contacts_list).translationX = animation.animatedValue as Float
            }
        })
        
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Asking for the contacts permission only after the slide finishes. The host is
            // expected to answer through onContactsPermissionGranted.
            override fun onAnimationEnd(animation: Animator) {
                listener?.onContactsPermissionRequested()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // Places the panel off screen before making it visible, so it never flashes at x = 0
            // for a frame.
            override fun onAnimationStart(animation: Animator) {
                findViewById<AddReminderContactListView>(R.id.contacts_list).translationX = realScreenWidth.toFloat()
                findViewById<AddReminderContactListView>(R.id.contacts_list).visibility = View.VISIBLE
            }
        })
        
        anim
    }
    
    /**
     * The reverse slide, from 0 to the width captured on first use. The panel is hidden only at
     * the end, so it stays visible while it moves out.
     */
    private val closeContactListAnimation: ValueAnimator by lazy {
        val realScreenWidth = getScreenSize(this).x

        val anim = ValueAnimator.ofFloat(0F, realScreenWidth.toFloat())
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                findViewById<AddReminderContactListView>(R.id.contacts_list).translationX = animation.animatedValue as Float
            }
        })

        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // GONE here is also what hideAddReminder checks to tell an add, where the list is
            // still open, from an edit.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<AddReminderContactListView>(R.id.contacts_list).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        anim
    }
    
    /**
     * Slides the add/edit form in from the right, in the same way as the contact list, but with no
     * callback at the end.
     */
    private val openAddReminderAnimation: ValueAnimator by lazy {
        val realScreenWidth = getScreenSize(this).x

        val anim = ValueAnimator.ofFloat(realScreenWidth.toFloat(), 0F)
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                findViewById<AddEditReminderView>(R.id.add_reminder).translationX = animation.animatedValue as Float
            }
        })

        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // The form starts off screen at the right edge before it becomes visible.
            override fun onAnimationStart(animation: Animator) {
                findViewById<AddEditReminderView>(R.id.add_reminder).translationX = realScreenWidth.toFloat()
                findViewById<AddEditReminderView>(R.id.add_reminder).visibility = View.VISIBLE
            }
        })

        anim
    }

    /**
     * Slides the form out to the right, then hides it and clears it.
     */
    private val closeAddReminderAnimation: ValueAnimator by lazy {
        val realScreenWidth = getScreenSize(this).x

        val anim = ValueAnimator.ofFloat(0F, realScreenWidth.toFloat())
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                findViewById<AddEditReminderView>(R.id.add_reminder).translationX = animation.animatedValue as Float
            }
        })

        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<AddEditReminderView>(R.id.add_reminder).visibility = View.GONE

                // The reset runs only once the panel is fully off screen, so the user never sees
                // the fields empty out.
                findViewById<AddEditReminderView>(R.id.add_reminder).reset()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        anim
    }
    
    /**
     * Ignores taps while the slide-in is already running, so repeated taps don't restart it.
     */
    internal fun showContactsList() {
        if (!openContactListAnimation.isRunning) {
            displayingScreen = SCREEN_CONTACTS
            
            // Posted to the panel so that the animation starts on the UI thread after the current
            // layout pass.
            findViewById<AddReminderContactListView>(R.id.contacts_list)?.post {
                openContactListAnimation.start()
            }
        }
    }

    /**
     * The form receives a contact for an add, or a reminder for an edit; editReminder passes only
     * the reminder, leaving the contact null.
     */
    internal fun showAddReminder(contact: Contact? = null, reminder: Reminder? = null) {
        // These assignments run even when the open animation is already running, so a second call
        // still replaces the form's data.
        findViewById<AddEditReminderView>(R.id.add_reminder).contact = contact
        findViewById<AddEditReminderView>(R.id.add_reminder).reminder = reminder
        
        if (!openAddReminderAnimation.isRunning) {
            displayingScreen = SCREEN_ADD
            
            openAddReminderAnimation.start()
        }
    }
    
    internal fun hideAddReminder() {
        if (!closeAddReminderAnimation.isRunning) {
            // Closing the form returns to the contact list when adding (reached through it), and
            // to the reminders list when editing.
            displayingScreen = if (findViewById<AddReminderContactListView>(R.id.contacts_list).visibility == View.VISIBLE) SCREEN_CONTACTS else SCREEN_REMINDERS
            
            closeAddReminderAnimation.start()
        }
    }
    
    /**
     * Marks the reminders list as the front screen and slides the contact list out, unless the
     * close animation is already running.
     */
    internal fun hideContacts() {
        if (!closeContactListAnimation.isRunning) {
            displayingScreen = SCREEN_REMINDERS
            
            closeContactListAnimation.start()
        }
    }
    
    /**
     * Returns false only when the reminders list is in front, so the host handles back itself;
     * otherwise it closes the top panel and returns true.
     */
    fun onBackPressed(): Boolean {
        when (displayingScreen) {
            SCREEN_REMINDERS -> {
                return false
            }
            SCREEN_CONTACTS -> {
                hideContacts()
            }
            SCREEN_ADD -> {
                hideAddReminder()
            }
        }
        
        return true
    }

    /**
     * Forwards the permission result to the contact list panel. It is meant to follow the
     * onContactsPermissionRequested callback.
     */
    fun onContactsPermissionGranted() {
        findViewById<AddReminderContactListView>(R.id.contacts_list)?.onContactsPermissionGranted()
    }

    // Inserts a month header entry before the first reminder of each new month
    internal fun addMonthsToReminders(remindersList: List<Reminder>): List<Reminder> {
        // Headers follow the order of the input; no sorting is done here. For months Jan, Jan, Mar
        // the output is header Jan, r1, r2, header Mar, r3.
        val newList = ArrayList<Reminder>()
        // -1 matches no Calendar month, so the first real reminder always gets a header.
        var lastMonth = -1
        
        for (reminder in remindersList) {
            // Entries with id -1 are headers, so headers already in the input are dropped instead
            // of being doubled.
            if (reminder.reminder_id == -1) {
                continue
            }
            
            calendar.time = reminder.reminder_date
            
            val month = calendar.get(Calendar.MONTH)
            
            // Only the month field is compared, so consecutive reminders in the same month of
            // different years share one header.
            if (month != lastMonth) {
                val monthHeader = monthHeaderFormatter.format(calendar.time)

                // A header is a Reminder whose id is -1 and whose text slot holds the formatted
                // "MMMM yyyy" label, dated at this reminder's date.
                newList.add(Reminder(false, null, null, null, calendar.time, -1, monthHeader, null))
            }
            
            newList.add(reminder)
            
            lastMonth = month
        }
        
        return newList
    }
    
    /**
     * Opens the form in edit mode. Its save comes back through onReminderEdited.
     */
    internal fun editReminder(reminder: Reminder) {
        showAddReminder(reminder = reminder)
    }
    
    /**
     * Shows the spinner at once, deletes on bgThread and always reloads, whatever the outcome.
     */
    internal fun deleteReminder(reminder: Reminder) {
        // Set directly rather than posted, so this call has to come from the UI thread, as it does
        // from the dialog callback.
        findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
        
        this@RemindersView.bgThread.post {
            try {
                val token = this@RemindersView.currentSessionToken
                
                if (token != null) {
                    val res = this@RemindersView.api.deleteReminder(token, reminder.reminder_id).execute()
                    
                    // Any 2xx code counts as success. Failures are only logged, with no toast, and
                    // the reload shows the server's current list.
                    if (res.code() !in (200..299)) {
                        logEvent(context, "delete_reminder_failed", res.errorBody()?.string())
                    }
                }
            } catch (e: Exception) {
                logExceptionEvent(context, "delete_reminder_failed", e)
            }
            
            // Runs after a success, a failure, an exception or a missing token, so the spinner
            // shown above is always replaced.
            loadReminders()
        }
    }
    
    /**
     * Hands the reminder to the host. This view does nothing more with it.
     */
    internal fun createCard(reminder: Reminder) {
        listener?.onSendCard(reminder)
    }
    
    /**
     * Empties the adapter. The visibility of the spinner, the list and the empty view is left
     * unchanged.
     */
    fun clear() {
        adapter.submitList(null)
    }
    
    /**
     * Implemented by the host: back from the list screen, the contacts permission request, and
     * sending a card for a reminder.
     */
    interface Listener {
        fun onBack()
        fun onContactsPermissionRequested()
        fun onSendCard(reminder: Reminder)
    }

    /**
     * Values for displayingScreen, checked by onBackPressed to pick the panel to close.
     */
    companion object {
        private const val SCREEN_REMINDERS = 0
        
        private const val SCREEN_CONTACTS = 1
        
        private const val SCREEN_ADD = 2
    }
    
}
