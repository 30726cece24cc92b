package galvetro.cardsnacks

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.utils.FirebaseMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * J12: a push about a specific card keeps the unread count, fetches the card when it is not stored
 * and shows a notification that opens its preview.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest : AppTest() {

    @Test
    fun specificCardPushFetchesTheCardAndNotifies() {
        app.currentSessionToken = server.signIn("+12125550101")
        val receiver = Robolectric.buildService(FirebaseMessageReceiver::class.java).create().get()

        // FCM delivers messages on a background thread
        val message = RemoteMessage(Bundle().apply {
            putString("category", "specific_card")
            putString("details", "3")
            putString("badge", "4")
            putString("message", "James sent you a card")
        })
        offMain { receiver.onMessageReceived(message) }
        settle()

        val settings = CardSnacksDatabase.getInstance().settingsDao
        assertEquals(4, offMain { settings.unopenedCount })
        assertNotNull(offMain { CardSnacksDatabase.getInstance().mainDao.getCardSync(3) })
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(nm).getNotification(474705)
        assertNotNull(notification)
        assertEquals("James sent you a card", shadowOf(notification).bigText.toString())
        assertNotNull(notification.contentIntent)
    }

    private fun <T> offMain(block: () -> T): T =
        Executors.newSingleThreadExecutor().run { submit(Callable { block() }).get().also { shutdown() } }
}
