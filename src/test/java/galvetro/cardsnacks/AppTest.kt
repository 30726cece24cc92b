package galvetro.cardsnacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import galvetro.cardsnacks.stubserver.StubServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URL

/**
 * Starts the local replacement server where BuildConfig points the app, gives the device a
 * validated network (WorkManager's CONNECTED constraint) and launches the app as its users do.
 */
abstract class AppTest {
    lateinit var server: StubServer

    val app: CardSnacksApplication get() = RuntimeEnvironment.getApplication() as CardSnacksApplication

    @Before
    fun startServer() {
        server = StubServer.start(URL(BuildConfig.API_BASE_URL).port)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }

    /**
     * Runs the main looper, the app's background thread and WorkManager until all are idle: no
     * work runs and none waits for its first try (work in retry back-off counts as settled).
     */
    fun settle(timeoutMs: Long = 20000) {
        val workDao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        val end = System.currentTimeMillis() + timeoutMs
        var quietRounds = 0
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app.bgThread.looper).idle()
            val pending = workDao.getAllUnfinishedWork().mapNotNull { workDao.getWorkSpec(it) }
                .any { it.state == WorkInfo.State.RUNNING || (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 0) }
            quietRounds = if (pending) 0 else quietRounds + 1
            if (quietRounds >= 3) return
            Thread.sleep(30)
        }
        throw AssertionError("the app did not settle within $timeoutMs ms")
    }
}
