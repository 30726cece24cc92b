package galvetro.cardsnacks

import android.app.AlertDialog as PlatformAlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.navigation.Navigation
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingTestHooks
import galvetro.cardsnacks.fragments.AppVersion
import galvetro.cardsnacks.fragments.DevTools
import galvetro.cardsnacks.fragments.Drafts
import galvetro.cardsnacks.fragments.Holidays
import galvetro.cardsnacks.fragments.MainScreen
import galvetro.cardsnacks.fragments.MyProfile
import galvetro.cardsnacks.fragments.NotificationsConfig
import galvetro.cardsnacks.fragments.Sidebar
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.authentication.FinishingTouches
import galvetro.cardsnacks.screens.authentication.RegistrationCompleted
import galvetro.cardsnacks.screens.authentication.SignIn
import galvetro.cardsnacks.screens.authentication.SignUp
import galvetro.cardsnacks.screens.authentication.VerifyCode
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

/**
 * Account: sign up, sign in, registration, the side menu and its screens, membership, the rate
 * nag and the developer tools, used as a person does from the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    @After
    fun unpaid() {
        BillingTestHooks.answerPaid = false
    }

    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun menuScreen(a: MainActivity): Fragment {
        val container = screen(a).childFragmentManager.findFragmentById(R.id.sidebar_drawer)!!
        return (container.childFragmentManager.findFragmentById(R.id.sidebar_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
    }

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)!!
    private fun tap(a: MainActivity, id: Int) { a.findViewById<View>(id).performClick(); settle() }
    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun openMenu(a: MainActivity) = tap(a, R.id.settings)
    /** No button leads to the developer tools: a developer opens the destination of the graph. */
    private fun openDevTools(a: MainActivity) { Navigation.findNavController(a, R.id.nav_host_fragment).navigate(R.id.devTools); settle() }

    /** The message of the alert on screen, or null when none shows. */
    private fun alert(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun alertButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    /** Room's LiveData reaches the screens from its own threads: waits until the screen agrees. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            settle()
        }
    }

    /** Picks a date in the birthday spinner dialog and confirms it. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog() as PlatformAlertDialog
        fun picker(v: View): DatePicker? = v as? DatePicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }
        picker(dialog.window!!.decorView)!!.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun signUpVerifyTheCodeAndCompleteTheRegistration() {
        val a = launch().get()
        openMenu(a)
        assertTrue(shown(a, R.id.login))
        assertFalse(shown(a, R.id.logout))
        tap(a, R.id.login)

        val signUp = screen(a) as SignUp
        assertEquals("US", signUp.find<Spinner>(R.id.country_selector).selectedItem)
        signUp.find<EditText>(R.id.phone_input).setText("2025550123")
        signUp.find<EditText>(R.id.email_input).setText("jane@example.com")
        signUp.find<View>(R.id.sms_opt_in).performClick()
        signUp.find<View>(R.id.verify_phone).performClick()
        settle()

        val verify = screen(a) as VerifyCode
        val code = server.lastCodeFor("+12025550123")
        assertNotNull(code)
        verify.find<EditText>(R.id.verification_code_input).setText(code)
        settle()
        assertNotNull(app.currentSessionToken)

        val finishing = screen(a) as FinishingTouches
        finishing.find<EditText>(R.id.first_name_input).setText("Jane")
        finishing.find<EditText>(R.id.last_name_input).setText("Doe")
        finishing.find<View>(R.id.birthday_input).performClick()
        settle()
        pickDate(1990, 2, 5)
        finishing.find<View>(R.id.create_my_account).performClick()
        settle()

        val welcome = screen(a) as RegistrationCompleted
        waitFor("the welcome name") { welcome.find<TextView>(R.id.name).text.toString() == "Jane" }
        val user = server.userByPhone("+12025550123")
        assertEquals("Jane", user.get("first_name").asString)
        assertEquals("Doe", user.get("last_name").asString)
        assertEquals("1990-03-05", user.get("birthday").asString)
        assertEquals("jane@example.com", user.get("email").asString)
        assertTrue(user.get("_sms_opt_in").asBoolean)

        welcome.find<View>(R.id.continue_button).performClick()
        settle()
        assertTrue(screen(a) is MainScreen)
    }

    @Test
    fun signInWithAKnownNumber() {
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.login)
        (screen(a) as SignUp).find<View>(R.id.login).performClick()
        settle()
        val signIn = screen(a) as SignIn

        signIn.find<EditText>(R.id.phone_input).setText("12")
        signIn.find<View>(R.id.verify_phone).performClick()
        settle()
        assertEquals(a.getString(R.string.signin_invalid_phone), alert())
        ShadowDialog.getLatestDialog().dismiss()

        signIn.find<EditText>(R.id.phone_input).setText("2025550199")
        signIn.find<View>(R.id.verify_phone).performClick()
        settle()
        assertEquals(a.getString(R.string.unregistered_user), alert())
        ShadowDialog.getLatestDialog().dismiss()

        signIn.find<EditText>(R.id.phone_input).setText("2125550102")
        signIn.find<View>(R.id.verify_phone).performClick()
        settle()
        val verify = screen(a) as VerifyCode
        val code = server.lastCodeFor(JAMES)!!
        verify.find<EditText>(R.id.verification_code_input).setText(if (code == "0000") "1111" else "0000")
        settle()
        assertEquals(a.getString(R.string.verification_code_wrong_code_content), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)

        verify.find<EditText>(R.id.verification_code_input).setText(code)
        settle()
        // James has finished his registration before: straight to the welcome screen
        assertTrue(screen(a) is RegistrationCompleted)
        assertEquals(server.userByPhone(JAMES).get("id").asInt, server.userForToken(app.currentSessionToken).get("id").asInt)
        a.onBackPressed()
        settle()
        assertTrue(screen(a) is MainScreen)
    }

    @Test
    fun theSideMenuFollowsTheSessionAndLogsOut() {
        signIn(JAMES)
        val a = launch().get()
        openMenu(a)
        assertTrue(menuScreen(a) is Sidebar)
        listOf(R.id.my_profile, R.id.notification_preferences, R.id.become_a_member, R.id.restore_subscription, R.id.logout)
            .forEach { assertTrue(shown(a, it)) }
        assertFalse(shown(a, R.id.login))

        tap(a, R.id.logout)
        assertEquals(a.getString(R.string.logout_dialog_content), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)

        assertNull(alert())
        assertNull(app.currentSessionToken)
        assertEquals(1, server.requests("sessions/logout").size)
        waitFor("the signed-out menu") { shown(a, R.id.login) && !shown(a, R.id.logout) && !shown(a, R.id.my_profile) }
    }

    @Test
    fun editMyProfile() {
        signIn(JAMES)
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.my_profile)
        val profile = menuScreen(a) as MyProfile
        waitFor("the profile form") { profile.find<EditText>(R.id.first_name_input).text.toString() == "James" }
        assertEquals("(212) 555-0102", profile.find<EditText>(R.id.phone_input).text.toString())

        profile.find<EditText>(R.id.first_name_input).setText("Jim")
        profile.find<EditText>(R.id.email_input).setText("jim@example.com")
        profile.find<View>(R.id.birthday_input).performClick()
        settle()
        pickDate(1985, 6, 20)
        profile.find<View>(R.id.send_card).performClick()
        settle()

        assertTrue(menuScreen(a) is Sidebar)
        val user = server.userByPhone(JAMES)
        assertEquals("Jim", user.get("first_name").asString)
        assertEquals("jim@example.com", user.get("email").asString)
        assertEquals("1985-07-20", user.get("birthday").asString)
        assertEquals("Jim", db { getMainDao().userSync }!!.first_name)
    }

    @Test
    fun infoScreensOfTheMenuAndTheDeveloperTools() {
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.app_version)
        val version = menuScreen(a) as AppVersion
        assertEquals("1.0 (1)\ngalvetro.cardsnacks", version.find<TextView>(R.id.appVersion).text.toString())
        version.find<View>(R.id.back).performClick()
        settle()
        tap(a, R.id.notification_preferences)
        assertTrue(menuScreen(a) is NotificationsConfig)
        menuScreen(a).find<View>(R.id.back).performClick()
        settle()
        assertTrue(menuScreen(a) is Sidebar)

        tap(a, R.id.app_version)
        openDevTools(a)
        assertTrue(screen(a) is DevTools)
        a.onBackPressed()
        settle()
        // the menu keeps its own place: still on the app version
        assertTrue(menuScreen(a) is AppVersion)
        menuScreen(a).find<View>(R.id.back).performClick()
        settle()

        a.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
        tap(a, R.id.holidays)
        assertTrue(screen(a) is Holidays)
        assertEquals("Holidays", a.findViewById<TextView>(R.id.identification).text.toString())
        a.onBackPressed()
        settle()
        openMenu(a)
        tap(a, R.id.drafts)
        assertTrue(screen(a) is Drafts)
        assertEquals(1, a.findViewById<ViewGroup>(R.id.navigation).childCount)
    }

    @Test
    fun becomeAMember() {
        signIn(JAMES)
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.become_a_member)
        val dialog = menuScreen(a).childFragmentManager.findFragmentByTag("BecomeAMember") as DialogFragment
        val view = dialog.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.main_content).visibility)
        assertEquals(2, view.findViewById<androidx.viewpager.widget.ViewPager>(R.id.premium_features_pager).adapter!!.count)

        // the first close shows the nag instead
        view.findViewById<View>(R.id.cancel_button).performClick()
        settle()
        assertTrue(dialog.isAdded)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.become_a_member_nag).visibility)

        // Play answers unpaid: nothing is registered
        view.findViewById<View>(R.id.become_a_member_nag_continue).performClick()
        settle()
        assertTrue(server.requests("upgrade_android").isEmpty())

        BillingTestHooks.answerPaid = true
        view.findViewById<View>(R.id.year_selector).performClick()
        view.findViewById<View>(R.id.continue_button).performClick()
        settle()
        val upgrade = server.requests("upgrade_android").single()
        assertEquals("yearly_subscription", upgrade.param("android_product_id"))
        assertTrue(server.userByPhone(JAMES).get("is_subscribed").asBoolean)
        assertFalse(dialog.isAdded)
        waitFor("the member menu") { !shown(a, R.id.become_a_member) && !shown(a, R.id.restore_subscription) }
    }

    @Test
    fun aPurchaseTheServerMissedIsRegisteredAgain() {
        signIn(JAMES)
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.become_a_member)
        val dialog = menuScreen(a).childFragmentManager.findFragmentByTag("BecomeAMember") as DialogFragment
        server.failNext("upgrade_android", 500)
        BillingTestHooks.answerPaid = true
        dialog.requireView().findViewById<View>(R.id.continue_button).performClick()
        settle()

        assertEquals(a.getString(R.string.google_play_purchase_complete_api_error), alert())
        assertNotNull(db { getSettingsDao().getPendingPurchase() })
        alertButton(DialogInterface.BUTTON_POSITIVE) // try again
        assertEquals(2, server.requests("upgrade_android").size)
        assertTrue(server.userByPhone(JAMES).get("is_subscribed").asBoolean)
        assertNull(db { getSettingsDao().getPendingPurchase() })
    }

    @Test
    fun restoreSubscriptionRegistersThePendingPurchase() {
        signIn(JAMES)
        db { getSettingsDao().setPendingPurchase("token-9", "monthly_subscription", "ORDER-9") }
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.restore_subscription)
        waitFor("the upgrade") { server.requests("upgrade_android").isNotEmpty() }
        assertEquals("token-9", server.requests("upgrade_android").single().param("android_purchase_token"))
        assertTrue(server.userByPhone(JAMES).get("is_subscribed").asBoolean)
        waitFor("the member menu") { !shown(a, R.id.restore_subscription) }
    }

    @Test
    fun theRateNagOpensThePlayStoreOrTheFeedbackPage() {
        val a = launch().get()
        openDevTools(a)
        val tools = screen(a) as DevTools

        tools.find<View>(R.id.force_show_rate_nag_dialog).performClick()
        settle()
        var nag = tools.childFragmentManager.findFragmentByTag("RateNag") as DialogFragment
        nag.requireView().findViewById<View>(R.id.rate_nag_yes).performClick()
        settle()
        assertEquals(a.getString(R.string.rate_us_prompt), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        assertFalse(nag.isAdded)

        tools.find<View>(R.id.force_show_rate_nag_dialog).performClick()
        settle()
        nag = tools.childFragmentManager.findFragmentByTag("RateNag") as DialogFragment
        nag.requireView().findViewById<View>(R.id.rate_nag_no).performClick()
        settle()
        assertEquals(a.getString(R.string.cardsnacks_rate_bad_prompt), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertNotNull(shadowOf(a).nextStartedActivity)
        assertFalse(nag.isAdded)
    }
}
