/*
 * Robolectric tests that drive the contacts screen end to end. The Book provider is registered
 * under the contacts authority so the screen's address-book queries read its rows. A card is
 * inserted into the Room database, and the screen is opened with that card's id. The first test
 * goes through the permission request, the lettered list and its side index, search, selecting a
 * row, the email tab and the typed-address dialog. The second test checks that a rotation keeps
 * the contacts destination but drops the open recipient list. Both tests add typed recipients
 * through addTyped, which uses findEditText to reach the dialog's input.
 */
package galvetro.cardsnacks

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.screens.contacts.ContactsAdapter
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
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * J7, picking recipients: once the contacts permission is granted, the phone contacts with letter
 * headers and their A-Z index, search, the email tab, and selecting a contact counts it as a
 * recipient.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsListTest : AppTest() {

    /** The device's address book: two people with phones, one with an email. */
    class Book : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor has exactly the requested columns, and every row fills each column by name.
         * Email queries are recognised by the URI prefix and get one row; any other URI gets the
         * two phone rows. Number and address share slot 2 and the label is always null. Any other
         * column gets the last element, 2 for phones and 1 for the email. These match
         * ContactsContract's mobile phone and home email type codes, which fits the "(Mobile)" and
         * "(Home)" suffixes expected below.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val c = MatrixCursor(projection)
            val email = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())
            val rows = if (email) listOf(arrayOf<Any?>(3, "Bea Stone", "bea@example.com", null, 1))
                else listOf(arrayOf<Any?>(1, "Anna Bell", "+12125550131", null, 2), arrayOf<Any?>(2, "Bob Hart", "+12125550132", null, 2))
            // The projection is force-unwrapped, so a query without a projection throws here
            // instead of returning rows.
            for (r in rows) c.addRow(projection!!.map { col ->
                when (col) {
                    "raw_contact_id" -> r[0]; ContactsContract.Contacts.DISPLAY_NAME -> r[1]
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Email.ADDRESS -> r[2]
                    ContactsContract.CommonDataKinds.Phone.LABEL -> r[3]; else -> r[4]
                }
            }.toTypedArray())
            return c
        }
        /**
         * The provider is read-only: it reports no MIME type, inserts nothing and changes zero
         * rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun showsSearchesAndSelectsContacts() {
        // Registering under ContactsContract.AUTHORITY sends the screen's content-resolver queries
        // for contacts and emails to Book.
        Robolectric.setupContentProvider(Book::class.java, ContactsContract.AUTHORITY)
        app.currentSessionToken = server.signIn("+12125550101")
        val activity = launch().get()
        // The insert runs on a worker thread and get() blocks until it finishes, because Room by
        // default refuses database work on the main thread. Id 79 is the card_id passed to the
        // screen below.
        Executors.newSingleThreadExecutor().submit(Callable { CardSnacksDatabase.getInstance().mainDao.insertCard(Card(79, cover_text = "Hi")) }).get()

        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(R.id.contacts, bundleOf("card_id" to 79))
        settle()

        // the screen asks for the address book; nothing is read before the user allows it
        val list = activity.findViewById<RecyclerView>(R.id.contact_list)
        val adapter = list.adapter as ContactsAdapter
        // Before the permission is granted the list holds nothing, not even headers.
        assertEquals(0, adapter.itemCount)
        val ask = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Robolectric records the request but does not answer it, so the result is delivered by
        // hand. The grant comes first so that a permission check made in the callback also
        // succeeds.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        // a header row per first letter: a, Anna, b, Bob
        assertEquals(listOf("a", "Anna Bell (Mobile)", "b", "Bob Hart (Mobile)"), adapter.currentList.map { it.displayName })

        // the A-Z index: touching "B" scrolls the list down towards Bob's letter, "A" back up
        val index = activity.findViewById<SideIndexView>(R.id.contact_index)
        val letters = index.findViewById<ViewGroup>(R.id.elements_container)
        // The index lists only letters that have contacts, so "A" and "B" appear and no others.
        assertEquals(listOf("A", "B"), (0 until letters.childCount).map { letters.getChildAt(it).findViewById<TextView>(R.id.letter).text.toString() })
        fun touch(letter: Int) {
            val v = letters.getChildAt(letter)
            // A single ACTION_DOWN at the vertical centre of the letter's row, measured in the
            // index's coordinates, selects that letter.
            index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, (v.top + v.bottom) / 2f, 0))
            settle()
        }
        val layoutManager = list.layoutManager as LinearLayoutManager
        touch(1)
        // In the four-item list the "b" header is at position 2, so a jump to it moves the first
        // visible position off 0.
        assertTrue(layoutManager.findFirstVisibleItemPosition() > 0)
        touch(0)
        assertEquals(0, layoutManager.findFirstVisibleItemPosition())

        activity.findViewById<EditText>(R.id.search).setText("bob")
        settle()
        // The search "bob" matches "Bob Hart" despite the case difference, and the row keeps its
        // letter header.
        assertEquals(listOf("b", "Bob Hart (Mobile)"), adapter.currentList.map { it.displayName })

        // Without an explicit measure and layout the RecyclerView has no child views to click.
        // After layout, child 0 is the "b" header and child 1 is Bob's row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(1).performClick()
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.recipient_count).visibility)
        assertEquals("1 recipient", activity.findViewById<TextView>(R.id.recipient_count).text.toString())

        // the email tab lists the address book's emails
        activity.findViewById<EditText>(R.id.search).setText("")
        // A DOWN followed by an UP at the same point 50 ms later forms a tap on the phone/email
        // switcher.
        activity.findViewById<View>(R.id.phone_email_switcher).let {
            it.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            it.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
        }
        settle()
        // Advancing the main looper by one second lets work posted with a delay run before the
        // list is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        settle()
        // The email tab builds its headers the same way, so Bea's row comes under "b".
        assertEquals(listOf("b", "Bea Stone (Home)"), adapter.currentList.map { it.displayName })

        // a typed address: one without a domain is refused with the code's error, a full one is added
        val refused = addTyped(activity, "kim@")
        // An address with nothing after "@" leaves the dialog open and shows the error toast.
        assertTrue(refused.isShowing)
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast())
        refused.dismiss()
        // A full address closes the dialog and adds a second recipient on top of Bob.
        assertTrue(!addTyped(activity, "kim@example.com").isShowing)
        assertEquals("2 recipients", activity.findViewById<TextView>(R.id.recipient_count).text.toString())
    }

    @Test
    fun aRotationClosesTheChosenRecipientsList() {
        app.currentSessionToken = server.signIn("+12125550101")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = launch().get()
        Executors.newSingleThreadExecutor().submit(Callable { CardSnacksDatabase.getInstance().mainDao.insertCard(Card(79, cover_text = "Hi")) }).get()
        val host = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        host.navController.navigate(R.id.contacts, bundleOf("card_id" to 79))
        settle()
        // The typed phone number is the only recipient, so the count view has something to open.
        addTyped(activity, "2125550199")
        activity.findViewById<TextView>(R.id.recipient_count).performClick()
        settle()
        // The recipient list is a child of the current destination's fragment, not of the nav
        // host. It is reached through the primary navigation fragment's child manager.
        assertTrue(host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("RecipientList")!!.isVisible)

        // After the activity is recreated, the back stack still shows the contacts destination,
        // but no "RecipientList" fragment is restored.
        val turned = rotate().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.contacts, turned.navController.currentDestination?.id)
        assertNull(turned.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("RecipientList"))
    }

    /** "Add", the address typed into its dialog, then OK; the dialog is returned. */
    private fun addTyped(activity: MainActivity, address: String): AlertDialog {
        activity.findViewById<TextView>(R.id.add).performClick()
        settle()
        // The dialog just opened by "Add" is the latest one ShadowDialog has recorded.
        val add = ShadowDialog.getLatestDialog() as AlertDialog
        // The input has no id lookup here, so it is found by walking the dialog's decor view.
        findEditText(add.window!!.decorView)!!.setText(address)
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        return add
    }

    /**
     * This is a depth-first, pre-order search that returns the first EditText found, or null when
     * the tree has none.
     */
    private fun findEditText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEditText(g.getChildAt(it)) } }
}
