package galvetro.cardsnacks

import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.room.getMainDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {

    @Test
    fun settingTheTokenPublishesTheAuthenticatedState() {
        val states = recordAppStates()
        signIn(MARIA)
        settle()
        assertTrue(AppState(1, "authenticated") in states)
    }

    @Test
    fun aReplyOf401SignsOut() {
        signIn(MARIA)
        launch().get().finish()
        assertNotNull(db { getMainDao().userSync })

        val states = recordAppStates()
        app.currentSessionToken = "expired-session"
        launch()

        assertNull(app.currentSessionToken)
        assertNull(db { getMainDao().userSync })
        assertEquals(AppState(1, "unauthenticated"), states.last { it.id == 1 })
    }
}
