package galvetro.cardsnacks

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest : AppTest() {

    @Test
    fun probe() {
        app.currentSessionToken = server.signIn("+12125550101")
        launch()
        settle()
        server.requests().forEach { println("REQ " + it) }
    }
}
