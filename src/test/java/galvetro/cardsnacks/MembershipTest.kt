/*
 * Drives the membership flows of MainActivity under Robolectric, reaching each screen through
 * nested navigation hosts: the main host, its primary fragment, and for the side menu a second
 * host inside that screen's drawer. Each test signs in or stays signed out, launches the activity
 * and opens the become-a-member dialog from one entry point, finding it by fragment tag. It then
 * checks the dialog's views, the upgrade_android requests the test server recorded, and the user
 * row and pending purchase in the local database. BillingTestHooks.answerPaid is shared across
 * tests, so tests that set it rely on the After hook to reset it.
 */
package galvetro.cardsnacks

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingTestHooks
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.authentication.SignUp
import galvetro.cardsnacks.views.PageIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Membership: the become-a-member dialog from its entries (side menu, contacts screen, send limit,
 * voice recorder), the purchase through Play billing (a stand-in that answers unpaid unless a test
 * says otherwise) registered with the server, and the restore of a purchase the server missed.
 */
@RunWith(RobolectricTestRunner::class)
class MembershipTest : AppTest() {

    /**
     * Runs after each test, so a paid answer set by one test does not carry into the next one.
     */
    @After
    fun unpaid() {
        BillingTestHooks.answerPaid = false
    }

    /**
     * The activity's top-level navigation host; every screen below is reached through its child
     * fragment manager.
     */
    private fun nav(a: MainActivity) = (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
    /**
     * The destination currently shown; the !! fails the test at once if navigation left no primary
     * fragment.
     */
    private fun screen(a: MainActivity): Fragment = nav(a).childFragmentManager.primaryNavigationFragment!!
    /**
     * The side menu is its own navigation host inside the drawer fragment of the current screen,
     * so the menu's screen is two hosts down; a member dialog opened from the menu is added to
     * that screen's child manager.
     */
    private fun menuScreen(a: MainActivity): Fragment {
        val container = screen(a).childFragmentManager.findFragmentById(R.id.sidebar_drawer)!!
        return (container.childFragmentManager.findFragmentById(R.id.sidebar_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * Clicks and then settles, so the next assertion sees the outcome of any work the click
     * posted.
     */
    private fun tap(a: MainActivity, id: Int) { a.findViewById<View>(id).performClick(); settle() }
    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Looks up the dialog by the tag it is shown under and gives null when it is not added to that
     * manager, which is why each entry point passes the manager its own screen uses.
     */
    private fun memberDialog(fm: FragmentManager) = fm.findFragmentByTag("BecomeAMember") as DialogFragment?
    private fun tap(dialog: DialogFragment, id: Int) { dialog.requireView().findViewById<View>(id).performClick(); settle() }

    /**
     * Gives the message of the latest dialog only while it is still showing, so a dismissed alert
     * reads as null rather than its old text.
     */
    private fun alert(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Presses BUTTON_POSITIVE, BUTTON_NEGATIVE or another button on the latest dialog, which must
     * be an AlertDialog or the cast fails.
     */
    private fun alertButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    /**
     * Opens the side menu with the settings button, then its become-a-member entry; the !! fails
     * the test if no dialog was added.
     */
    private fun fromTheMenu(a: MainActivity): DialogFragment {
        tap(a, R.id.settings)
        tap(a, R.id.become_a_member)
        return memberDialog(menuScreen(a).childFragmentManager)!!
    }

    /**
     * Reads the stored user synchronously; the !! requires a user row, so this is only called
     * after signIn.
     */
    private fun isMember() = db { getMainDao().userSync }!!.is_subscribed

    /** The recipients step of a draft card (the send flow's own tests go there through its screens). */
    private fun contacts(a: MainActivity): Fragment {
        // The recipients step reads the address book, so the permission is granted before it
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Card -3 is the draft that the contacts destination receives through its card_id
        // argument.
        db { getMainDao().insertCard(Card(-3, cover_text = "Hi")) }
        nav(a).navController.navigate(R.id.contacts, bundleOf("card_id" to -3))
        settle()
        return screen(a)
    }

    /**
     * Checks the plan prices, that the features pager and its dots follow each other, and that
     * closing takes two steps without registering anything.
     */
    @Test
    fun theMemberDialogFromTheSideMenu() {
        signIn(JAMES)
        val a = launch().get()
        val dialog = fromTheMenu(a)
        val view = dialog.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.main_content).visibility)

        // the plans and their prices
        fun plan(id: Int) = view.findViewById<View>(id).let {
            // Each selector row holds a description and a price; joined with a space they read as
            // in the assertions below, for example 1 month $4.99.
            it.findViewById<TextView>(R.id.description).text.toString() + " " + it.findViewById<TextView>(R.id.price).text
        }
        assertEquals("1 month $4.99", plan(R.id.one_month_selector))
        assertEquals("6 months $23.99", plan(R.id.six_months_selector))
        assertEquals("1 year $35.99", plan(R.id.year_selector))

        // the features pager and its indicator follow each other
        val pager = view.findViewById<ViewPager>(R.id.premium_features_pager)
        val dots = view.findViewById<PageIndicator>(R.id.premium_features_page_indicator)
        fun dot(i: Int) = (dots.getChildAt(i) as android.view.ViewGroup).findViewById<ImageView>(R.id.indicator).drawable
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, dots.childCount)
        // The selected dot's drawable is kept and compared by identity after paging, which expects
        // the indicator to move that same drawable instance to dot 1.
        val selected = dot(0)
        pager.currentItem = 1
        settle()
        assertTrue(dot(1) === selected && dot(0) !== selected)

        // the first close shows the nag instead; its cancel closes
        tap(dialog, R.id.cancel_button)
        // Still added: the first cancel swaps in the nag rather than dismissing the dialog.
        assertTrue(dialog.isAdded)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.become_a_member_nag).visibility)
        tap(dialog, R.id.become_a_member_nag_cancel)
        assertFalse(dialog.isAdded)
        // Nothing was bought, so the server saw no upgrade request.
        assertTrue(server.requests("upgrade_android").isEmpty())
    }

    @Test
    fun aPurchaseMakesAMemberOnlyWhenPaid() {
        signIn(JAMES)
        val a = launch().get()
        val dialog = fromTheMenu(a)
        // The yearly plan, which the registered request below names as yearly_subscription.
        tap(dialog, R.id.year_selector)

        // Play answers unpaid: nothing is registered and nothing changes
        tap(dialog, R.id.continue_button)
        // With an unpaid answer the dialog stays open, the server gets nothing, the user stays
        // unsubscribed and a billing_unsupported toast is shown.
        assertTrue(dialog.isAdded)
        assertTrue(server.requests("upgrade_android").isEmpty())
        assertFalse(isMember())
        assertEquals(a.getString(R.string.billing_unsupported), ShadowToast.getTextOfLatestToast())

        BillingTestHooks.answerPaid = true
        tap(dialog, R.id.continue_button)
        // single() also proves the unpaid attempt sent nothing, since exactly one request must
        // exist.
        val upgrade = server.requests("upgrade_android").single()
        assertEquals("yearly_subscription", upgrade.param("android_product_id"))
        assertTrue(server.userByPhone(JAMES).get("is_subscribed").asBoolean)
        assertTrue(isMember())
        assertEquals(a.getString(R.string.successfully_subscribed), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isAdded)
        // Once subscribed, the menu hides both the become-a-member entry and the restore entry.
        assertFalse(shown(a, R.id.become_a_member))
        assertFalse(shown(a, R.id.restore_subscription))
    }

    @Test
    fun aPurchaseTheServerMissedIsKeptAndRestoredFromTheMenu() {
        signIn(JAMES)
        val a = launch().get()
        val dialog = fromTheMenu(a)
        // The purchase is paid but the first upgrade request is answered with a 500, so the app
        // keeps the purchase as pending and shows an error alert.
        BillingTestHooks.answerPaid = true
        server.failNext("upgrade_android", 500)
        tap(dialog, R.id.continue_button)
        assertEquals(a.getString(R.string.google_play_purchase_complete_api_error), alert())
        // The pending purchase is a pair: first the token later sent as android_purchase_token,
        // then the product id, monthly here because no plan was tapped before continuing.
        val pending = db { getSettingsDao().getPendingPurchase() }!!
        assertEquals("monthly_subscription", pending.second)

        // try again: the server fails once more
        server.failNext("upgrade_android", 500)
        // The positive button retries; with a second failure queued there are now two upgrade
        // requests and the same alert again.
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(2, server.requests("upgrade_android").size)
        assertEquals(a.getString(R.string.google_play_purchase_complete_api_error), alert())

        // contact: a mail to the app's people, and the member dialog closes
        alertButton(DialogInterface.BUTTON_NEGATIVE)
        // The negative button starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        val mail = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("info@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertFalse(dialog.isAdded)
        assertFalse(isMember())
        // Giving up leaves the pending purchase exactly as stored, so it can still be restored.
        assertEquals(pending, db { getSettingsDao().getPendingPurchase() })

        // The restore entry resends the stored token as a third request; once the server accepts
        // it the user is a member, the pending row is cleared and the entry hides.
        tap(a, R.id.restore_subscription)
        val restored = server.requests("upgrade_android").last()
        assertEquals(3, server.requests("upgrade_android").size)
        assertEquals(pending.first, restored.param("android_purchase_token"))
        assertTrue(isMember())
        assertNull(db { getSettingsDao().getPendingPurchase() })
        assertFalse(shown(a, R.id.restore_subscription))
    }

    @Test
    fun theContactsScreenOffersMembership() {
        signIn(JAMES)
        val a = launch().get()
        val contacts = contacts(a)
        assertTrue(shown(a, R.id.plan_container))
        // The label carries no space after the colon; three cards are left this month for the
        // signed-in user.
        assertEquals("Free Cards Remaining This Month:3", a.findViewById<TextView>(R.id.remaining_cards).text.toString())

        tap(a, R.id.become_member)
        assertNotNull(memberDialog(contacts.childFragmentManager))
    }

    @Test
    fun sendingPastTheFreeCardsOffersMembership() {
        signIn(JAMES)
        val a = launch().get()
        val contacts = contacts(a)
        // four recipients, one more than James has left this month
        listOf("2125550191", "2125550192", "2125550193", "2125550194").forEach { number ->
            tap(a, R.id.add)
            // The add button opens an AlertDialog for a number; its field is looked up by
            // android.R.id.custom first, and otherwise by searching the dialog's view tree for the
            // first EditText.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(android.R.id.custom)?.setText(number)
                ?: (dialog.window!!.decorView as android.view.ViewGroup).findEditText()!!.setText(number)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
        }
        // Four recipients, one more than the three free cards left.
        assertEquals("4 recipients", a.findViewById<TextView>(R.id.recipient_count).text.toString())

        tap(a, R.id.send)
        // Sending past the limit opens the member dialog on the contacts screen, and no card is
        // posted to the server.
        assertNotNull(memberDialog(contacts.childFragmentManager))
        assertTrue(server.requests("mobigrams").none { it.method == "POST" })
    }

    @Test
    fun signedOutTheDialogAsksToSignUpFirst() {
        // The recorder needs the audio permission; there is no sign-in here, so the dialog has to
        // send the user to sign-up.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = launch().get()
        db { getMainDao().insertCard(Card(-1)) }
        nav(a).navController.navigate(R.id.pageEditor, bundleOf("cardId" to -1, "page" to 1, "title" to "Message"))
        settle()
        // the voice button of the page editor opens the recorder, which offers membership
        (a.findViewById<LinearLayout>(R.id.functions_container).getChildAt(3)).performClick()
        settle()
        tap(a, R.id.become_a_member_button)
        // Opened from the recorder, the dialog sits on the activity's own fragment manager.
        val dialog = memberDialog(a.supportFragmentManager)!!
        tap(dialog, R.id.continue_button)

        assertFalse(dialog.isAdded)
        // Continuing while signed out closes the dialog and shows SignUp with the subscription
        // message; no purchase is attempted.
        val signUp = screen(a) as SignUp
        assertEquals(a.getString(R.string.signup_message_subscription), signUp.requireView().findViewById<TextView>(R.id.message_view).text.toString())
        assertTrue(server.requests("upgrade_android").isEmpty())
    }

    /**
     * Depth-first search for the first EditText: a child is taken if it is one and otherwise
     * searched if it is a ViewGroup; gives null when none is found. All children are listed before
     * the search starts.
     */
    private fun android.view.ViewGroup.findEditText(): EditText? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { it as? EditText ?: (it as? android.view.ViewGroup)?.findEditText() }
}
