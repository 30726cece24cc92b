/*
 * Checks what launching the app sends to the stub server and stores from it. For a signed-in user
 * this is the opened-app call, the profile update, the user's cards filed as sent or inbox, and
 * the unopened count. For a signed-out first start it is the push token update and the stored
 * configuration. Also covered are the categories sync's pruning of stale templates and the event
 * logged when a sync call fails.
 */
package galvetro.cardsnacks

import com.google.gson.JsonObject
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest : AppTest() {

    @Test
    fun startingSignedInSyncsTheUserTheirCardsAndTheOpenedApp() {
        signIn(MARIA)
        launch()

        // single() fails unless exactly one opened-app request reached the server during the
        // launch.
        val opened = server.requests("users/self/opened_app").single()
        assertEquals(app.currentUnauthenticatedUUID, opened.param("anonymous_identifier"))
        assertEquals("Maria", db { getMainDao().userSync }!!.first_name)
        val update = server.requests("users/self").single { it.method == "PUT" }
        assertEquals(listOf("Maria", app.currentSessionToken, app.currentPushToken),
            listOf(update.param("first_name"), update.param("session_token"), update.param("push_token")))
        // The test treats user id 1 as the one signed in. int() gives null for a missing or JSON
        // null id, so such a card simply doesn't match.
        val mine = server.cards().filter { it.int("sender_id") == 1 || it.int("receiver_id") == 1 }
        assertTrue(mine.isNotEmpty())
        mine.forEach { card ->
            val stored = db { getMainDao().getCardSync(card["id"].asInt) }!!
            val expected = if (card.int("sender_id") == 1) Card.CARD_TYPE_SENT else Card.CARD_TYPE_INBOX
            assertEquals(expected, stored.cardType)
        }
        // For example, if two of user 1's received cards have the server status unopened, the
        // stored unopened count must be 2.
        val unopened = mine.count { it.int("receiver_id") == 1 && it["status"].asString == "unopened" }
        assertEquals(unopened, db { getSettingsDao().unopenedCount })
    }

    @Test
    fun aSignedOutFirstStartSendsThePushTokenAndKeepsTheConfigOncePerInterval() {
        launch()
        val token = app.currentPushToken!!
        val update = server.requests("users/self").single { it.method == "PUT" }
        assertEquals(token, update.param("push_token"))
        assertEquals(app.currentUnauthenticatedUUID, update.param("anonymous_identifier"))
        assertEquals("Android", update.param("os"))
        assertEquals(null, update.param("session_token"))
        assertEquals("1", db { getSettingsDao().getConfigVariablesSync() }!!.should_show_gift_card_view)

        // a second start within MIN_TIME_BETWEEN_UPDATE_SELF sends no second update
        launch()
        // Still one PUT across both launches.
        assertEquals(1, server.requests("users/self").count { it.method == "PUT" })
    }

    @Test
    fun theCategoriesSyncDropsTemplatesTheServerNoLongerHasAndKeepsSentCards() {
        db {
            // Card 80000 is a plain template of card type 0, and the sync must delete it. Card
            // 80001 is of the sent type and must survive. 90001 is a birthday template the server
            // does provide.
            getMainDao().insertCard(Card(80000, category_slug = "birthday", cardType = 0))
            getMainDao().insertCard(Card(80001, category_slug = "birthday", cardType = Card.CARD_TYPE_SENT))
        }
        launch()

        assertEquals("birthday", db { getMainDao().getCardSync(90001) }!!.category_slug)
        assertEquals(null, db { getMainDao().getCardSync(80000) })
        assertEquals(Card.CARD_TYPE_SENT, db { getMainDao().getCardSync(80001) }!!.cardType)
    }

    @Test
    fun aFailedSyncIsLoggedToTheServer() {
        signIn(MARIA)
        // Only the unopened-count call fails, with a 500. The event read below must carry that
        // failure's name.
        server.failNext("number_of_unopened_mobigrams", 500)
        launch()

        val event = server.events().single { it["event_name"].asString == "get_unopened_count_failed" }
        assertEquals(app.currentUnauthenticatedUUID, event["anonymous_identifier"].asString)
    }
}

/**
 * Reads an int field, giving null both for an absent key and for a JSON null value, where asInt
 * alone would throw.
 */
private fun JsonObject.int(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt
