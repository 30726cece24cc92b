/*
 * Feeds hand-built FCM data payloads (category, details, badge, message) to
 * FirebaseMessageReceiver and follows each posted notification's content intent into a newly built
 * MainActivity. The tests check the unread count, cards fetched and stored, which notification id
 * and channel each kind uses, and which screen, tab, reminders sheet or recipient dialog the tap
 * opens. push runs the receiver on a background thread and settles, so each assertion sees that
 * push's full effect. The last test checks that a token from onNewToken reaches the server with
 * the next profile PUT.
 */
package galvetro.cardsnacks

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.utils.FirebaseMessageReceiver
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CardFlippableView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J12: each kind of push keeps the unread count and shows a notification on its own channel whose
 * tap starts the app on the right screen; a new push token reaches the server with the next
 * profile save.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest : AppTest() {

    /**
     * Created once per test instance, on first use, through Robolectric's service controller.
     */
    private val receiver by lazy { Robolectric.buildService(FirebaseMessageReceiver::class.java).create().get() }
    /**
     * Looked up on each access.
     */
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** FCM hands the data payload to the service on a background thread. */
    private fun push(vararg data: Pair<String, String>) {
        // Every key/value pair becomes a string extra in the bundle the RemoteMessage wraps.
        val message = RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })
        // The lazy receiver is resolved here on the test thread, so the service is created outside
        // the background block.
        val r = receiver
        db { r.onMessageReceived(message) }
        settle()
    }

    /** The notification's tap: the app starts with its content intent (the last of a task stack). */
    private fun tap(n: Notification): MainActivity {
        val intent = shadowOf(n.contentIntent).savedIntents.last()
        // The activity is built from that intent and set up, then settled so its start-up
        // navigation is done before the caller checks it.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched = it }.get().also { settle() }
    }

    /**
     * The visible screen is the nav host's primary navigation fragment; the !! fails the test if
     * there is none.
     */
    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun dest(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination!!.id

    /** The notification shown under [id], on the channel it names. */
    private fun shown(id: Int): Notification = shadowOf(nm).getNotification(id)!!.also {
        // Asserts that the channel the notification names exists.
        assertNotNull(nm.getNotificationChannel(it.channelId))
    }

    /**
     * The ViewPager's current page index: 0 and 1 are the pages checked below.
     */
    private fun tabShown(a: MainActivity) = screen(a).requireView().findViewById<ViewPager>(R.id.panes).currentItem
    private fun remindersShown(a: MainActivity) = a.findViewById<BottomDialog>(R.id.reminders_manager).isShowing

    @Test
    fun specificCardPushFetchesTheCardAndOpensItsPreview() {
        app.currentSessionToken = server.signIn(MARIA)
        val home = launch().get()
        push("category" to "specific_card", "details" to "3", "badge" to "4", "message" to "James sent you a card")

        // The badge value from the payload appears as the unread count.
        assertEquals("4", home.findViewById<TextView>(R.id.unread_badge).text.toString())
        // The push made the app fetch card 3 and store it.
        assertEquals("Coffee is on me!", db { CardSnacksDatabase.getInstance().mainDao.getCardSync(3) }!!.message_text)
        val n = shown(474705)
        assertEquals("James sent you a card", shadowOf(n).bigText.toString())
        val a = tap(n)
        assertEquals(R.id.previewCard, dest(a))
        assertEquals(3, screen(a).requireArguments().getInt("card_id"))
        // cover, message and the attached gift card
        assertEquals(3, screen(a).requireView().findViewById<CardFlippableView>(R.id.cardView).pages.size)
        // Back from the preview leads to the main screen, so the tap placed the main screen
        // beneath the preview.
        a.onBackPressed()
        settle()
        assertEquals(R.id.mainScreen, dest(a))
    }

    @Test
    fun aStoredCardIsNotFetchedAgainAndAFailedFetchNotifiesNothing() {
        push("category" to "specific_card", "details" to "3", "message" to "James sent you a card")
        // Clearing notifications first means the check below shows the second push posted again.
        nm.cancelAll()
        push("category" to "specific_card", "details" to "3", "message" to "James sent you a card")
        // Two pushes for card 3, but only one cards/3 request: the stored card is reused.
        assertEquals(1, server.requests("cards/3").size)
        assertNotNull(shadowOf(nm).getNotification(474705))

        push("category" to "specific_card", "details" to "99", "message" to "A card")
        assertEquals(1, server.events().count { it["event_name"].asString == "get_specific_card_failed" })
        // Card 99's fetch fails; only the card 3 notification remains, and one failure event was
        // logged.
        assertEquals(1, shadowOf(nm).allNotifications.size)
    }

    @Test
    fun categoryAndOtherPushesOpenHome() {
        app.currentSessionToken = server.signIn(MARIA)
        // Each kind is paired with the notification id it must be posted under.
        for ((kind, id) in listOf("category" to 474704, "news" to 474700)) {
            push("category" to kind, "details" to "birthday", "badge" to "1", "message" to "New birthday cards")
            val a = tap(shown(id))
            assertEquals(R.id.mainScreen, dest(a))
            assertFalse(remindersShown(a))
        }
    }

    @Test
    fun reminderPushOpensTheReminders() {
        app.currentSessionToken = server.signIn(MARIA)
        push("category" to "occasion_reminder", "badge" to "1", "message" to "Ann's birthday is today")
        val a = tap(shown(474706))
        assertEquals(R.id.mainScreen, dest(a))
        assertTrue(remindersShown(a))
    }

    @Test
    fun blastAndNewCardPushesOpenTheInbox() {
        app.currentSessionToken = server.signIn(MARIA)
        for ((kind, id) in listOf("blast" to 474701, "new_galvetro" to 474702)) {
            push("category" to kind, "badge" to "2", "message" to "Happy holidays")
            val a = tap(shown(id))
            assertEquals(R.id.sentMobigrams_nav, dest(a))
            assertEquals(0, tabShown(a))
        }
    }

    @Test
    fun unopenedPushesOpenTheSentCards() {
        app.currentSessionToken = server.signIn(MARIA)
        push("category" to "unopened", "details" to "multiple", "badge" to "2", "message" to "2 cards not opened yet")
        val a = tap(shown(474707))
        assertEquals(R.id.sentMobigrams_nav, dest(a))
        // The "multiple" details open page 1, while blast and new-card pushes open page 0.
        assertEquals(1, tabShown(a))

        // one card: the tap also offers to remind its recipient
        push("category" to "unopened", "details" to "James,http://cards.example/c/2", "message" to "James has not opened your card")
        val b = tap(shown(474703))
        assertEquals(1, tabShown(b))
        val share = screen(b).childFragmentManager.findFragmentByTag("RecipientList") as DialogFragment
        assertTrue(share.isVisible)
        // turned, the sent cards offer it again, with its text
        val prompt = share.requireView().findViewById<TextView>(R.id.reminder_text).text.toString()
        // After rotating, the dialog is found again and must show the same reminder text.
        val turned = screen(rotate()).childFragmentManager.findFragmentByTag("RecipientList") as DialogFragment
        assertEquals(prompt, turned.requireView().findViewById<TextView>(R.id.reminder_text).text.toString())

        // details without the card's link: no notification, the count is kept
        nm.cancelAll()
        push("category" to "unopened", "details" to "James", "badge" to "5", "message" to "James has not opened your card")
        assertEquals(0, shadowOf(nm).allNotifications.size)
        // The badge is still stored as the unopened count without a notification.
        assertEquals(5, db { CardSnacksDatabase.getInstance().settingsDao.unopenedCount })
    }

    @Test
    fun aReminderAndTheNotificationsAroundItKeepTheirOwnTaps() {
        app.currentSessionToken = server.signIn(MARIA)
        push("category" to "category", "details" to "birthday", "message" to "New birthday cards")
        push("category" to "occasion_reminder", "message" to "Ann's birthday is today")
        push("category" to "unopened", "details" to "multiple", "message" to "2 cards not opened yet")
        // Notifications are found by their text; single fails if none or more than one match.
        fun withText(text: String) = shadowOf(nm).allNotifications.single { shadowOf(it).bigText.toString() == text }
        // Each tap must open what its own push asked for, even with other notifications posted
        // after it.
        assertFalse(remindersShown(tap(withText("New birthday cards"))))
        assertTrue(remindersShown(tap(withText("Ann's birthday is today"))))
    }

    @Test
    fun aNewTokenIsSentWithTheNextProfileSave() {
        signIn(JAMES)
        val a = launch().get()
        // home's own refresh waits for an instance id, which fails here (no Play services), so
        // the token goes with the next save of the profile
        receiver.onNewToken("fcm-token-1")
        a.findViewById<View>(R.id.settings).performClick()
        settle()
        // Settings, then my profile, then the send_card button, whose press leads to the PUT on
        // users/self checked below.
        a.findViewById<View>(R.id.my_profile).performClick()
        settle()
        a.findViewById<View>(R.id.send_card).performClick()
        settle()
        // The last PUT is taken, in case earlier profile saves happened.
        val save = server.requests("users/self").last { it.method == "PUT" }
        assertEquals("fcm-token-1", save.param("push_token"))
        // The server stored the token in the user's _device object.
        assertEquals("fcm-token-1", server.userByPhone(JAMES)["_device"].asJsonObject["push_token"].asString)
    }
}
