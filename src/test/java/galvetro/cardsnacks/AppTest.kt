package galvetro.cardsnacks

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkManagerInitializer
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.stubserver.StubServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.TimeUnit

/**
 * Starts the local replacement server where BuildConfig points the app, gives the device a
 * validated network (WorkManager's CONNECTED constraint) and launches the app as its users do.
 */
abstract class AppTest {
    companion object {
        const val MARIA = "+12125550101"
        const val JAMES = "+12125550102"
    }

    lateinit var server: StubServer

    val app: CardSnacksApplication get() = RuntimeEnvironment.getApplication() as CardSnacksApplication

    /** Room's queries behind LiveData run here, counted, so that settle() can wait for them. */
    private val diskIO = Executors.newFixedThreadPool(2)
    private val diskIOBusy = AtomicInteger()

    @Before
    fun startServer() {
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            private val main = Handler(Looper.getMainLooper())
            override fun executeOnDiskIO(runnable: Runnable) {
                diskIOBusy.incrementAndGet()
                diskIO.execute { try { runnable.run() } finally { diskIOBusy.decrementAndGet() } }
            }
            override fun postToMainThread(runnable: Runnable) { main.post(runnable) }
            override fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()
        })
        // Robolectric creates manifest providers lazily; the platform starts this one with the app
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "galvetro.cardsnacks.firebaseinitprovider")
        Robolectric.setupContentProvider(WorkManagerInitializer::class.java, "galvetro.cardsnacks.workmanager-init")
        server = StubServer.start(URL(BuildConfig.API_BASE_URL).port)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private val offMain = Executors.newSingleThreadExecutor()

    /** Signs in as the verify screen does: the session and the user are stored. */
    fun signIn(phone: String) {
        val token = server.signIn(phone)
        val user = db { app.api.getCurrentUser(token).execute().body()!!.also { getMainDao().upsertUser(it) } }
        app.currentSessionToken = token
    }

    /** Every state the app publishes from now on. */
    fun recordAppStates(): List<AppState> = mutableListOf<AppState>().also { states ->
        app.appState.observeForever { states.add(it) }
    }

    /** Room refuses the main thread, which is the test's own. */
    fun <T> db(block: () -> T): T = offMain.submit<T> { block() }.get()

    @After
    fun stopServer() {
        offMain.shutdown()
        diskIO.shutdown()
        ArchTaskExecutor.getInstance().setDelegate(null)
        // the providers' singletons outlive a test in this JVM; each test starts the app anew
        WorkManagerImpl.getInstance(app).cancelAllWork()
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { name ->
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        FirebaseApp.clearInstancesForTest()
        server.stop()
    }

    /** The activity last started, which rotate() rebuilds. */
    lateinit var launched: ActivityController<MainActivity>

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { launched = it; settle() }

    /** The device turned: the system rebuilds the activity, and its fragments, from their saved state. */
    fun rotate(): MainActivity = launched.recreate().get().also { settle() }

    /** Writes what the activity's window shows to target/<name>. */
    fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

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
            // The background thread's own work may wait for the main thread (posted results, such
            // as the send's upload states), so the main looper keeps running while it catches up.
            val bgDone = CountDownLatch(1)
            app.bgThread.post { bgDone.countDown() }
            while (!bgDone.await(10, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > end) throw AssertionError("the app did not settle within $timeoutMs ms")
                shadowOf(Looper.getMainLooper()).idle()
            }
            val pending = offMain.submit<Boolean> {
                workDao.getAllUnfinishedWork().mapNotNull { workDao.getWorkSpec(it) }
                    .any { it.state == WorkInfo.State.RUNNING || (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 0) }
            }.get()
            quietRounds = if (pending || diskIOBusy.get() > 0) 0 else quietRounds + 1
            if (quietRounds >= 3) return
            Thread.sleep(30)
        }
        throw AssertionError("the app did not settle within $timeoutMs ms")
    }
}
