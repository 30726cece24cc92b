/*
 * Runs the account flows against MainActivity under Robolectric. Each test clicks real views and
 * then reads the fragment on screen, the latest dialog and the intents the activity started. It
 * checks the results against the test server's recorded requests and users,
 * app.currentSessionToken and the user row in the Room database. The helpers below find the
 * current destination of the main graph, or of the side menu's nested graph, tap views, and answer
 * alerts and date pickers. Each test starts with launch(), sometimes after signIn(...) so the app
 * opens with a session already in place.
 */
package galvetro.cardsnacks

import android.app.AlertDialog as PlatformAlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import galvetro.cardsnacks.fragments.AppVersion
import galvetro.cardsnacks.fragments.DevTools
import galvetro.cardsnacks.fragments.Drafts
import galvetro.cardsnacks.fragments.Holidays
import galvetro.cardsnacks.fragments.MainScreen
import galvetro.cardsnacks.fragments.MyProfile
import galvetro.cardsnacks.fragments.NotificationsConfig
import galvetro.cardsnacks.fragments.Sidebar
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.authentication.FinishingTouches
import galvetro.cardsnacks.screens.authentication.RegistrationCompleted
import galvetro.cardsnacks.screens.authentication.SignIn
import galvetro.cardsnacks.screens.authentication.SignUp
import galvetro.cardsnacks.screens.authentication.VerifyCode
import galvetro.cardsnacks.screens.cardeditor.CardEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * Account: sign up, sign in, registration, my profile, the side menu and its screens, the rate nag
 * and the developer tools, used as a person does from the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * The primary navigation fragment of the NavHostFragment's child manager is the destination on
     * screen; the !! fails the test when there is none.
     */
    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * The side menu is nested three levels deep: current screen, then the drawer's container
     * fragment, then its own NavHostFragment. So this works only while the current screen hosts
     * the drawer.
     */
    private fun menuScreen(a: MainActivity): Fragment {
        val container = screen(a).childFragmentManager.findFragmentById(R.id.sidebar_drawer)!!
        return (container.childFragmentManager.findFragmentById(R.id.sidebar_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * Fails the test when the fragment has no view or no view with that id.
     */
    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)!!
    /**
     * Searches the whole activity, so the first view with that id is clicked, whichever fragment
     * holds it.
     */
    private fun tap(a: MainActivity, id: Int) { a.findViewById<View>(id).performClick(); settle() }
    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The settings button opens the drawer; after it, menuScreen is expected to be Sidebar.
     */
    private fun openMenu(a: MainActivity) = tap(a, R.id.settings)

    /** The message of the alert on screen, or null when none shows. */
    private fun alert(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Casts to the AppCompat AlertDialog; the birthday picker is a platform AlertDialog and goes
     * through pickDate instead.
     */
    private fun alertButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    /** Sets a date in the birthday spinner dialog and confirms it. */
    private fun pickDate(dialog: PlatformAlertDialog, year: Int, month: Int, day: Int) {
        // Depth-first search of the dialog's view tree that returns the first DatePicker found.
        fun picker(v: View): DatePicker? = v as? DatePicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }
        // The month is zero-based as in Calendar: pickDate(…, 1990, 2, 5) reaches the server as
        // "1990-03-05".
        picker(dialog.window!!.decorView)!!.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** On the sign-up screen: the number and email typed, continue tapped. */
    private fun signUpWith(a: MainActivity, phone: String, email: String, smsOptIn: Boolean = false) {
        // The cast fails the test unless sign-up is the current screen.
        val signUp = screen(a) as SignUp
        signUp.find<EditText>(R.id.phone_input).setText(phone)
        signUp.find<EditText>(R.id.email_input).setText(email)
        // The opt-in is a toggle; one click turns it on, which the server later shows as
        // _sms_opt_in true.
        if (smsOptIn) signUp.find<View>(R.id.sms_opt_in).performClick()
        signUp.find<View>(R.id.verify_phone).performClick()
        settle()
    }

    /** On the verify screen: the code typed (four characters send it). */
    private fun enterCode(a: MainActivity, code: String) {
        (screen(a) as VerifyCode).find<EditText>(R.id.verification_code_input).setText(code)
        settle()
    }

    @Test
    fun signUpFromTheShoeboxAndVerifyTheCode() {
        // launch() returns a controller whose get() is the running MainActivity.
        val a = launch().get()
        // Signed out, the shoebox leads to sign-up with the message for the shoebox.
        tap(a, R.id.shoebox)
        val signUp = screen(a) as SignUp
        assertEquals(a.getString(R.string.signup_message_shoebox), signUp.find<TextView>(R.id.message_view).text.toString())
        assertEquals("US", signUp.find<Spinner>(R.id.country_selector).selectedItem)

        // With the country selector on "US", the ten digits 2025550123 reach the server as
        // +12025550123, the key used below.
        signUpWith(a, "2025550123", "jane@example.com")
        // the server sent its code by SMS; the stand-in keeps it where the SMS would carry it
        val code = server.lastCodeFor("+12025550123")!!
        // Recording starts before the code is entered, so the switch to the authenticated state is
        // captured.
        val states = recordAppStates()
        enterCode(a, code)

        assertTrue(screen(a) is FinishingTouches)
        val user = server.userByPhone("+12025550123")
        assertEquals("jane@example.com", user.get("email").asString)
        // The session token the app now holds belongs to the new user, and the Room copy has the
        // same id.
        assertEquals(user.get("id").asInt, server.userForToken(app.currentSessionToken).get("id").asInt)
        assertEquals(user.get("id").asInt, db { getMainDao().userSync }!!.id)
        assertTrue(AppState(1, "authenticated") in states)
    }

    @Test
    fun signUpRefusesAnInvalidPhoneOrEmailAndAWrongCode() {
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.login)

        // "jane@example" has no dot after the @, and "20255" is too short; both give the same
        // missing-fields message.
        signUpWith(a, "2025550123", "jane@example")
        assertEquals(a.getString(R.string.signin_missing_fields_content), alert())
        ShadowDialog.getLatestDialog().dismiss()
        signUpWith(a, "20255", "jane@example.com")
        assertEquals(a.getString(R.string.signin_missing_fields_content), alert())
        ShadowDialog.getLatestDialog().dismiss()
        // No session request was made for either input, so both checks happen before any call to
        // the server.
        assertTrue(server.requests("v1/sessions").isEmpty())

        // the server refuses the number
        server.failNext("v1/sessions", 422)
        signUpWith(a, "2025550123", "jane@example.com")
        assertEquals(a.getString(R.string.signin_error_content_invalid_phone), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen(a) is SignUp)

        (screen(a) as SignUp).find<View>(R.id.verify_phone).performClick()
        settle()
        // The retry succeeds, so the server now holds a code for the number.
        val code = server.lastCodeFor("+12025550123")!!
        // Picks a code that cannot match: "1111" when the real one is "0000", otherwise "0000".
        enterCode(a, if (code == "0000") "1111" else "0000")
        assertEquals(a.getString(R.string.verification_code_wrong_code_content), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen(a) is VerifyCode)
        // A wrong code leaves the app without a session.
        assertNull(app.currentSessionToken)
    }

    @Test
    fun completeTheRegistrationAndItsFollowUps() {
        // install attribution, stored as AppsFlyer's conversion listener stores it
        db { getSettingsDao().setAppsFlyerData(mapOf("media_source" to "facebook", "campaign" to "spring")) }
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.login)
        signUpWith(a, "2025550123", "jane@example.com", smsOptIn = true)
        enterCode(a, server.lastCodeFor("+12025550123")!!)

        val finishing = screen(a) as FinishingTouches
        finishing.find<EditText>(R.id.first_name_input).setText("Jane")
        finishing.find<EditText>(R.id.last_name_input).setText("Doe")
        // Tapping without a birthday is refused with the missing-fields message.
        finishing.find<View>(R.id.create_my_account).performClick()
        settle()
        assertEquals(a.getString(R.string.finishing_touches_fields_missing), alert())
        ShadowDialog.getLatestDialog().dismiss()

        finishing.find<View>(R.id.birthday_input).performClick()
        settle()
        val picker = ShadowDialog.getLatestDialog() as PlatformAlertDialog
        // A birth date of 1 January five years ago is refused as too young.
        pickDate(picker, Calendar.getInstance().get(Calendar.YEAR) - 5, 0, 1)
        assertEquals(a.getString(R.string.invalid_birthday_registration_content), alert())
        ShadowDialog.getLatestDialog().dismiss()
        // The same picker dialog is reused after the alert is dismissed; month 2 means March.
        pickDate(picker, 1990, 2, 5)

        // Counting the requests first makes followUps hold only what the account creation
        // triggered.
        val before = server.requests().size
        finishing.find<View>(R.id.create_my_account).performClick()
        settle()

        val welcome = screen(a) as RegistrationCompleted
        assertEquals("Jane", welcome.find<TextView>(R.id.name).text.toString())
        val user = server.userByPhone("+12025550123")
        assertEquals("Jane", user.get("first_name").asString)
        assertEquals("Doe", user.get("last_name").asString)
        assertEquals("1990-03-05", user.get("birthday").asString)
        assertTrue(user.get("_sms_opt_in").asBoolean)

        val token = app.currentSessionToken
        val followUps = server.requests().drop(before)
        // After registering, the app fetches the config and the unread count and sends a PUT to
        // users/self, each carrying the new token where it is checked.
        assertTrue(followUps.any { it.path.endsWith("config_variables") })
        assertTrue(followUps.any { it.path.endsWith("number_of_unopened_mobigrams") && it.param("session_token") == token })
        assertTrue(followUps.any { it.method == "PUT" && it.path.endsWith("users/self") && it.param("session_token") == token })
        // single() fails if the attribution was sent zero times or more than once; it must carry
        // the values stored before launch.
        val attribution = followUps.single { it.path.endsWith("users/self/appsflyer_data") }
        assertEquals(token, attribution.param("session_token"))
        assertEquals("facebook", attribution.param("media_source"))
        assertEquals("spring", attribution.param("campaign"))

        welcome.find<View>(R.id.continue_button).performClick()
        settle()
        // Continue leaves the welcome screen for home.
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
        // These digits are the number shown in JAMES's profile as "(212) 555-0102".
        signIn.find<EditText>(R.id.phone_input).setText("2125550102")
        signIn.find<View>(R.id.verify_phone).performClick()
        settle()
        enterCode(a, server.lastCodeFor(JAMES)!!)

        // James has finished his registration before: straight to the welcome screen
        assertTrue(screen(a) is RegistrationCompleted)
        // The session belongs to the existing user, and the Room user has that user's first name.
        assertEquals(server.userByPhone(JAMES).get("id").asInt, server.userForToken(app.currentSessionToken).get("id").asInt)
        assertEquals("James", db { getMainDao().userSync }!!.first_name)
        // Back from the welcome screen lands on home rather than on sign-in.
        a.onBackPressed()
        settle()
        assertTrue(screen(a) is MainScreen)
        // the menu follows the new session
        openMenu(a)
        // Once signed in, the menu offers logout and profile and hides login.
        assertTrue(shown(a, R.id.logout) && shown(a, R.id.my_profile))
        assertFalse(shown(a, R.id.login))
    }

    @Test
    fun signInRefusesAnInvalidNumberAndOffersToRegisterAnUnknownOne() {
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.login)
        (screen(a) as SignUp).find<View>(R.id.login).performClick()
        settle()
        val signIn = screen(a) as SignIn

        // "12" is refused locally with the invalid-phone message.
        signIn.find<EditText>(R.id.phone_input).setText("12")
        signIn.find<View>(R.id.verify_phone).performClick()
        settle()
        assertEquals(a.getString(R.string.signin_invalid_phone), alert())
        ShadowDialog.getLatestDialog().dismiss()

        signIn.find<EditText>(R.id.phone_input).setText("2025550199")
        signIn.find<View>(R.id.verify_phone).performClick()
        settle()
        // A well-formed number the server does not know leads to an offer to register; accepting
        // it opens sign-up.
        assertEquals(a.getString(R.string.unregistered_user), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen(a) is SignUp)
    }

    @Test
    fun editMyProfile() {
        // The session is set up before launch, so the app starts signed in.
        signIn(JAMES)
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.my_profile)
        val profile = menuScreen(a) as MyProfile
        assertEquals("James", profile.find<EditText>(R.id.first_name_input).text.toString())
        // The stored phone is shown formatted.
        assertEquals("(212) 555-0102", profile.find<EditText>(R.id.phone_input).text.toString())

        profile.find<EditText>(R.id.first_name_input).setText("Jim")
        profile.find<EditText>(R.id.email_input).setText("jim@example.com")
        profile.find<View>(R.id.birthday_input).performClick()
        settle()
        pickDate(ShadowDialog.getLatestDialog() as PlatformAlertDialog, 1985, 6, 20)
        // send_card saves the profile; on success the menu goes back to Sidebar.
        profile.find<View>(R.id.send_card).performClick()
        settle()

        assertTrue(menuScreen(a) is Sidebar)
        val user = server.userByPhone(JAMES)
        assertEquals("Jim", user.get("first_name").asString)
        assertEquals("jim@example.com", user.get("email").asString)
        // Month 6 is July, so the server stores "1985-07-20".
        assertEquals("1985-07-20", user.get("birthday").asString)
        assertEquals("Jim", db { getMainDao().userSync }!!.first_name)
    }

    @Test
    fun myProfileRefusesMissingOrInvalidFieldsAndKeepsThemOnAServerError() {
        signIn(JAMES)
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.my_profile)
        val profile = menuScreen(a) as MyProfile

        // A last name of only a space counts as missing.
        profile.find<EditText>(R.id.last_name_input).setText(" ")
        profile.find<View>(R.id.send_card).performClick()
        settle()
        assertEquals(a.getString(R.string.my_profile_error_mandatory_fields), alert())
        ShadowDialog.getLatestDialog().dismiss()

        profile.find<EditText>(R.id.last_name_input).setText("Carter")
        profile.find<EditText>(R.id.email_input).setText("jim@example")
        profile.find<View>(R.id.send_card).performClick()
        settle()
        assertEquals(a.getString(R.string.invalid_email_address), alert())
        ShadowDialog.getLatestDialog().dismiss()
        // No PUT was sent with the invalid email, so the email check happens before any call to
        // the server.
        assertTrue(server.requests("users/self").none { it.method == "PUT" && it.param("email") == "jim@example" })

        // Only the next users/self request fails with 500, which the screen shows as "Unknown
        // error: [500]".
        server.failNext("users/self", 500)
        profile.find<EditText>(R.id.first_name_input).setText("Jim")
        profile.find<EditText>(R.id.email_input).setText("jim@example.com")
        profile.find<View>(R.id.send_card).performClick()
        settle()
        assertEquals("Unknown error: [500]", alert())
        assertTrue(menuScreen(a) is MyProfile)
        // After the failure the profile screen stays open, and neither the Room user nor the
        // server user changed.
        assertEquals("James", db { getMainDao().userSync }!!.first_name)
        assertEquals("James", server.userByPhone(JAMES).get("first_name").asString)
    }

    @Test
    fun theSideMenuFollowsTheSessionAndLogsOut() {
        signIn(MARIA)
        val a = launch().get()
        // The badge on home shows the unread count for MARIA's session.
        assertEquals("2", a.findViewById<TextView>(R.id.unread_badge).text.toString())
        openMenu(a)
        assertTrue(menuScreen(a) is Sidebar)
        // For a signed-in member, profile, notification settings and logout are shown, while login
        // and the membership rows are hidden.
        listOf(R.id.my_profile, R.id.notification_preferences, R.id.logout).forEach { assertTrue(shown(a, it)) }
        // Maria is a member: no offer to become one
        listOf(R.id.login, R.id.become_a_member, R.id.restore_subscription).forEach { assertFalse(shown(a, it)) }

        tap(a, R.id.logout)
        // Logout asks for confirmation first.
        assertEquals(a.getString(R.string.logout_dialog_content), alert())
        alertButton(DialogInterface.BUTTON_POSITIVE)

        // No further alert follows the confirmation.
        assertNull(alert())
        // Exactly one logout request goes out, and the token and the Room user are both cleared.
        assertEquals(1, server.requests("sessions/logout").size)
        assertNull(app.currentSessionToken)
        assertNull(db { getMainDao().userSync })
        // The menu switches to its signed-out rows in place, without being reopened.
        assertTrue(shown(a, R.id.login))
        listOf(R.id.logout, R.id.my_profile, R.id.notification_preferences, R.id.become_a_member, R.id.restore_subscription)
            .forEach { assertFalse(shown(a, it)) }

        // home is signed out: no unread count, the shoebox asks to sign up
        a.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
        // Signed out, home hides the unread badge.
        assertFalse(shown(a, R.id.unread_badge))
        tap(a, R.id.shoebox)
        assertTrue(screen(a) is SignUp)
    }

    @Test
    fun feedbackAndTheLinksOfTheMenuOpenOutsideTheApp() {
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.send_feedback)
        // nextStartedActivity takes the started intents in order; the mail intent sits inside the
        // chooser's EXTRA_INTENT.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", mail.dataString)
        assertEquals("feedback@sampleapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(a.getString(R.string.feedback_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // Each row must open ACTION_VIEW with exactly its URL.
        mapOf(R.id.follow_instagram to "https://www.instagram.com/sampleapp/", R.id.follow_facebook to "https://www.facebook.com/sampleapp",
            R.id.privacy_policy to "https://www.sampleapp.example/privacypolicy",
            R.id.terms_and_conditions to "https://www.sampleapp.example/terms-of-service").forEach { (row, url) ->
            tap(a, row)
            // Each loop reads the intent its own tap started, since the previous ones were already
            // taken.
            val link = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(url, link.dataString)
        }
    }

    @Test
    fun appVersionAndNotificationSettingsOfTheMenu() {
        val a = launch().get()
        openMenu(a)
        tap(a, R.id.app_version)
        val version = menuScreen(a) as AppVersion
        // The version text reads "1.0 (1)", a newline, then the package name.
        assertEquals("1.0 (1)\ngalvetro.cardsnacks", version.find<TextView>(R.id.appVersion).text.toString())
        // Back in each menu page returns to Sidebar inside the drawer, not to the main graph.
        version.find<View>(R.id.back).performClick()
        settle()
        assertTrue(menuScreen(a) is Sidebar)

        tap(a, R.id.notification_preferences)
        assertTrue(menuScreen(a) is NotificationsConfig)
        menuScreen(a).find<View>(R.id.back).performClick()
        settle()
        assertTrue(menuScreen(a) is Sidebar)
    }

    @Test
    fun draftsHolidaysAndTheDeveloperTools() {
        val a = launch().get()
        // Holidays is reached from home directly, and its back button returns to MainScreen.
        tap(a, R.id.holidays)
        assertTrue(screen(a) is Holidays)
        assertEquals("Holidays", a.findViewById<TextView>(R.id.identification).text.toString())
        screen(a).find<View>(R.id.back).performClick()
        settle()
        assertTrue(screen(a) is MainScreen)

        openMenu(a)
        tap(a, R.id.drafts)
        assertTrue(screen(a) is Drafts)
        // The first child of the navigation group is the "Open draft" entry, which opens the card
        // editor.
        val openDraft = a.findViewById<ViewGroup>(R.id.navigation).getChildAt(0) as TextView
        assertEquals("Open draft", openDraft.text.toString())
        openDraft.performClick()
        settle()
        assertTrue(screen(a) is CardEditor)
        a.onBackPressed()
        settle()

        // no button leads to the developer tools: a developer opens the destination of the graph
        Navigation.findNavController(a, R.id.nav_host_fragment).navigate(R.id.devTools)
        settle()
        // Navigating straight to the destination id is enough to open the developer tools.
        assertTrue(screen(a) is DevTools)
    }

    @Test
    fun theRateNagOpensThePlayStoreOrTheFeedbackPage() {
        val a = launch().get()
        val nav = Navigation.findNavController(a, R.id.nav_host_fragment)
        // The nag is a DialogFragment tagged "RateNag" in the given fragment's child manager; null
        // means it is not showing.
        fun nag(f: Fragment) = f.childFragmentManager.findFragmentByTag("RateNag") as DialogFragment?
        fun answer(f: Fragment, id: Int, prompt: Int): Intent {
            // answer clicks a nag button, checks and accepts the prompt that follows, checks the
            // nag is gone, and returns the intent that was started.
            nag(f)!!.requireView().findViewById<View>(id).performClick()
            settle()
            assertEquals(a.getString(prompt), alert())
            alertButton(DialogInterface.BUTTON_POSITIVE)
            assertNull(nag(f))
            return shadowOf(a).nextStartedActivity
        }

        // home after a card was sent (as the developer tools announce it) nags on the first try;
        // "no" opens the feedback page that the config, fetched after the send, names
        nav.navigate(R.id.devTools)
        settle()
        // The card-sent signal is given before going back, so home sees it when it shows again.
        screen(a).find<View>(R.id.do_card_just_sent).performClick()
        a.onBackPressed()
        settle()
        val home = screen(a) as MainScreen
        // Here the feedback page named in the config is the store's web page, so "no" opens that
        // https URL.
        assertEquals("https://play.google.com/store/apps/details?id=galvetro.cardsnacks",
            answer(home, R.id.rate_nag_no, R.string.cardsnacks_rate_bad_prompt).dataString)

        // not again until nine more tries; "yes" opens the store
        nav.navigate(R.id.devTools)
        settle()
        val tools = screen(a) as DevTools
        // Right after a nag, a normal try shows nothing.
        tools.find<View>(R.id.try_show_rate_nag_dialog).performClick()
        settle()
        assertNull(nag(tools))
        // The forced variant shows the nag regardless, and "yes" opens the market: URL.
        tools.find<View>(R.id.force_show_rate_nag_dialog).performClick()
        settle()
        assertEquals("market://details?id=galvetro.cardsnacks", answer(tools, R.id.rate_nag_yes, R.string.rate_us_prompt).dataString)

        // without a feedback page in the config, "no" writes a mail
        db { getSettingsDao().run { saveConfigVariables(getConfigVariablesSync()!!.copy(buttonUrlAndroid = null)) } }
        // With buttonUrlAndroid cleared, "no" starts a mail chooser to the feedback address
        // instead of a link.
        tools.find<View>(R.id.force_show_rate_nag_dialog).performClick()
        settle()
        val mail = answer(tools, R.id.rate_nag_no, R.string.cardsnacks_rate_bad_prompt).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("info@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }
}
