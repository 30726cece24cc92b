package galvetro.cardsnacks

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.singledateandtimepicker.widget.WheelPicker
import galvetro.cardsnacks.adapters.FilteredTemplatesAdapter
import galvetro.cardsnacks.fragments.MainScreen
import galvetro.cardsnacks.screens.authentication.SignUp
import galvetro.cardsnacks.screens.reminders.RemindersView
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.SideIndexView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.util.Locale

/**
 * J15 and J16: the reminders opened from home (list by month or empty, add for a contact, edit,
 * delete, make a card from one) and the dialog of today's occasions.
 */
@RunWith(RobolectricTestRunner::class)
class RemindersTest : AppTest() {

    /** The device's address book: lookup key, name, mobile number, email. */
    class Book : ContentProvider() {
        private val people = listOf(arrayOf("k1", "Anna Bell", "+12125550131", "anna@example.com"), arrayOf("k2", "Bob Hart", "+12125550132", null))
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val c = MatrixCursor(projection)
            val path = uri.path!!
            val rows = people.filter { args == null || it[0] == args[0] }
            for (p in rows) when {
                path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.path!!) -> c.addRow(projection!!.map { if (it == "data2") 2 else p[2] })
                path.startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.path!!) -> p[3]?.let { mail -> c.addRow(arrayOf(mail)) }
                else -> c.addRow(projection!!.map { if (it == ContactsContract.Contacts.LOOKUP_KEY) p[0] else p[1] })
            }
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** Runs the panels' slides to their end. */
    private fun slide() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
    }

    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    /** The reminders icon on home; the manager that slides up. */
    private fun openReminders(a: MainActivity): RemindersView {
        screen(a).requireView().findViewById<View>(R.id.reminders).performClick()
        slide()
        val dialog = screen(a).requireView().findViewById<BottomDialog>(R.id.reminders_manager)
        assertTrue(dialog.isShowing)
        fun find(v: View): RemindersView? = v as? RemindersView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog)!!
    }

    /** What the list shows: month headers and "name: occasion" rows. */
    private fun rows(view: RemindersView): List<String> {
        val list = view.findViewById<RecyclerView>(R.id.reminder_list)
        layout(list)
        return (0 until list.adapter!!.itemCount).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            row.findViewById<TextView>(R.id.reminder_month)?.text?.toString()
                ?: "${row.findViewById<TextView>(R.id.reminder_contact).text}: ${row.findViewById<TextView>(R.id.reminder_description).text}"
        }
    }

    /** Taps a reminder, then an action of its dialog. */
    private fun choose(a: MainActivity, view: RemindersView, position: Int, action: Int) {
        view.findViewById<RecyclerView>(R.id.reminder_list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
        (a.supportFragmentManager.findFragmentByTag("ReminderDialog") as DialogFragment).requireView().findViewById<View>(action).performClick()
        slide()
    }

    private fun wheel(view: View, id: Int) = view.findViewById<WheelPicker<*>>(id)

    private fun edit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** "Other" on the form, then the occasion's name typed in its dialog. */
    private fun nameOccasion(form: View, name: String) {
        form.findViewById<View>(R.id.other).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        edit(dialog.window!!.decorView)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        slide()
    }

    private val month = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
    private val day = SimpleDateFormat("MMMM dd", Locale.getDefault())
    /** The next time a yearly date comes round, as the server answers it. */
    private fun next(m: Int, d: Int): java.util.Date {
        val now = LocalDate.now()
        var date = LocalDate.of(now.year, m, d)
        if (date.isBefore(now)) date = date.plusYears(1)
        return java.sql.Date.valueOf(date)
    }
    private val today = java.sql.Date.valueOf(LocalDate.now())

    @Test
    fun signedOutTheRemindersIconGoesToSignUp() {
        val a = launch().get()
        screen(a).requireView().findViewById<View>(R.id.reminders).performClick()
        settle()
        assertTrue(screen(a) is SignUp)
    }

    @Test
    fun listsTheRemindersByMonthAndEditsOne() {
        signIn(MARIA)
        val a = launch().get()
        val view = openReminders(a)
        val june = next(6, 20)
        assertEquals(listOf(month.format(today), "James Carter: Birthday on ${day.format(today)}",
            month.format(june), "Alex Lopez: Anniversary on ${day.format(june)}"), rows(view))

        // Alex's anniversary moves to June 21st
        choose(a, view, 3, R.id.reminder_dialog_edit)
        val form = view.findViewById<View>(R.id.add_reminder)
        assertEquals(View.VISIBLE, form.visibility)
        assertEquals("Alex Lopez", form.findViewById<TextView>(R.id.target_contact).text.toString())
        wheel(form, R.id.date_picker_day).scrollTo(20)
        form.findViewById<View>(R.id.save).performClick()
        slide()

        val edit = server.requests("reminders/edit_reminder").single()
        assertEquals("2", edit.param("reminder_id"))
        assertEquals("anniversary", edit.param("reminder_name"))
        val edited = server.reminders().single { it.get("reminder_id").asInt == 2 }
        assertEquals("06-21", edited.get("reminder_date").asString.substring(5))
        assertEquals("Alex Lopez: Anniversary on ${day.format(next(6, 21))}", rows(view)[3])

        // an occasion of her own left unnamed: the server's refusal shows, the list stays as it was
        choose(a, view, 3, R.id.reminder_dialog_edit)
        form.findViewById<View>(R.id.other).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        slide()
        form.findViewById<View>(R.id.save).performClick()
        slide()
        assertEquals("""{"error":"Missing reminder_name"}""", ShadowToast.getTextOfLatestToast())
        assertEquals("anniversary", server.reminders().single { it.get("reminder_id").asInt == 2 }.get("reminder_name").asString)
        assertEquals("Alex Lopez: Anniversary on ${day.format(next(6, 21))}", rows(view)[3])

        // named "Graduation", then only its date changes: the name stays
        choose(a, view, 3, R.id.reminder_dialog_edit)
        nameOccasion(form, "Graduation")
        form.findViewById<View>(R.id.save).performClick()
        slide()
        choose(a, view, 3, R.id.reminder_dialog_edit)
        wheel(form, R.id.date_picker_day).scrollTo(21)
        form.findViewById<View>(R.id.save).performClick()
        slide()
        val named = server.reminders().single { it.get("reminder_id").asInt == 2 }
        assertEquals(listOf("Graduation", "06-22"), listOf(named.get("reminder_name").asString, named.get("reminder_date").asString.substring(5)))
    }

    @Test
    fun addsAReminderForAContactFromTheAddressBook() {
        Robolectric.setupContentProvider(Book::class.java, ContactsContract.AUTHORITY)
        signIn(MARIA)
        val a = launch().get()
        val view = openReminders(a)
        view.findViewById<View>(R.id.add).performClick()
        slide()

        // the address book is read once the user allows it
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        val contacts = view.findViewById<View>(R.id.contacts_list)
        val list = contacts.findViewById<RecyclerView>(R.id.contact_list)
        layout(list)
        val names = { (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.name)?.text?.toString() } }
        assertEquals(listOf(null, "Anna Bell", null, "Bob Hart"), names())
        val letters = contacts.findViewById<SideIndexView>(R.id.contact_index).findViewById<ViewGroup>(R.id.elements_container)
        assertEquals(2, letters.childCount)

        contacts.findViewById<EditText>(R.id.search).setText("bo")
        settle()
        layout(list)
        assertEquals(listOf(null, "Bob Hart"), names())
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        slide()

        // an occasion of her own, named in its dialog, on March 15th
        val form = view.findViewById<View>(R.id.add_reminder)
        assertEquals("Bob Hart", form.findViewById<TextView>(R.id.target_contact).text.toString())
        nameOccasion(form, "Graduation")
        wheel(form, R.id.date_picker_month).scrollTo(2)
        wheel(form, R.id.date_picker_day).scrollTo(14)
        form.findViewById<View>(R.id.save).performClick()
        slide()

        val created = server.reminders().last()
        assertEquals("Graduation", created.get("reminder_name").asString)
        assertEquals("Bob Hart", created.get("other_user_name").asString)
        assertEquals("+12125550132", created.get("other_user_phone").asString)
        assertEquals("03-15", created.get("reminder_date").asString.substring(5))
        val march = next(3, 15)
        assertEquals(listOf(month.format(march), "Bob Hart: Graduation on ${day.format(march)}"), rows(view).subList(2, 4))
    }

    @Test
    fun deletingTheLastReminderLeavesTheEmptyState() {
        // James has one reminder
        signIn(JAMES)
        val a = launch().get()
        val view = openReminders(a)
        assertEquals(2, rows(view).size)
        choose(a, view, 1, R.id.reminder_dialog_delete)

        assertEquals("3", server.requests("reminders/cancel_reminder").single().param("reminder_id"))
        assertTrue(server.reminders().none { it.get("reminder_id").asInt == 3 })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.reminder_list).visibility)
    }

    @Test
    fun aCardForAReminderStartsFromTheCardsOfItsOccasion() {
        signIn(MARIA)
        val a = launch().get()
        val view = openReminders(a)
        choose(a, view, 3, R.id.reminder_dialog_create)

        val home = screen(a).requireView()
        assertTrue(!home.findViewById<BottomDialog>(R.id.reminders_manager).isShowing)
        val filtered = home.findViewById<RecyclerView>(R.id.filtered_cards_list)
        assertEquals(View.VISIBLE, filtered.visibility)
        assertEquals("anniversary", (filtered.adapter as FilteredTemplatesAdapter).category?.category_slug)
        // the send flow will preset the reminder's date
        assertEquals("Alex Lopez", app.pendingReminder?.other_user_name)
    }

    @Test
    fun aRotationClosesTheRemindersDialogs() {
        signIn(MARIA)
        fun host(m: MainActivity) = (m.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        assertTrue(host(launch().get()).findFragmentByTag("TodaysReminderDialog") is DialogFragment)
        val b = rotate()
        assertNull(host(b).findFragmentByTag("TodaysReminderDialog"))
        val list = openReminders(b).findViewById<RecyclerView>(R.id.reminder_list)
        layout(list)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        settle()
        assertTrue(b.supportFragmentManager.findFragmentByTag("ReminderDialog") is DialogFragment)
        assertNull(rotate().supportFragmentManager.findFragmentByTag("ReminderDialog"))
    }

    @Test
    fun todaysOccasionsShowOnceAndPickingOneFiltersHome() {
        signIn(MARIA)
        val a = launch().get()
        val host = (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        val dialog = host.findFragmentByTag("TodaysReminderDialog") as DialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.reminder_today_list)
        layout(list)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("James Carter", row.findViewById<TextView>(R.id.reminder_contact).text.toString())
        row.performClick()
        settle()

        assertNull(host.findFragmentByTag("TodaysReminderDialog"))
        val filtered = screen(a).requireView().findViewById<RecyclerView>(R.id.filtered_cards_list)
        assertEquals(View.VISIBLE, filtered.visibility)
        assertEquals("birthday", (filtered.adapter as FilteredTemplatesAdapter).category?.category_slug)

        // opened again the same day: no dialog
        val again = launch().get()
        val hostAgain = (again.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        assertTrue(hostAgain.primaryNavigationFragment is MainScreen)
        assertNull(hostAgain.findFragmentByTag("TodaysReminderDialog"))
        assertEquals(2, server.requests("reminders/todays_occasion_reminders").size)
    }
}
