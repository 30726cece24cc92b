/*
 * Checks the app's first start and a restart against the stub server. The first start stores an
 * unauthenticated UUID, mirrors it on the application and fills the home screen with categories. A
 * second onCreate removes a negative-id card and raises both gift card flags, given a stored
 * configuration flag and a US SIM.
 */
package galvetro.cardsnacks

import androidx.recyclerview.widget.RecyclerView
import android.telephony.TelephonyManager
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.ConfigVariables
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Fixes the screen at 360 by 640 dp at xhdpi, twice the base density, so the screenshot is 720 by
 * 1280 pixels. Native graphics make the drawn bitmap hold real pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest : AppTest() {

    @Test
    fun startsOnTheHomeScreenWithCategoriesFromTheServer() {
        val activity = launch().get()

        val uuid = db { getSettingsDao().getUnauthenticatedUUID() }
        assertNotNull(uuid)
        assertEquals(uuid, app.currentUnauthenticatedUUID)
        val list = activity.findViewById<RecyclerView>(R.id.categoriesList)
        assertTrue(list.adapter!!.itemCount > 0)
        screenshot(activity, "home-screen.png")
    }

    @Test
    fun aRestartClearsDraftsAndSetsTheGiftCardFlags() {
        db {
            getMainDao().insertCard(Card(id = -3))
            getSettingsDao().saveConfigVariables(ConfigVariables(should_show_gift_card_view = "1"))
        }
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("US")

        // Runs the application's start again in the same process, and settle() waits for the work
        // it schedules.
        app.onCreate()
        settle()

        assertNull(db { getMainDao().getCardSync(-3) })
        assertTrue(app.shouldShowGiftCards)
        assertTrue(app.shouldShowGiftCardsScreen)
    }
}
