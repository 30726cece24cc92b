/*
 * Holds process-wide services and state: a lazily built JSON parser, API clients and upload
 * helper, a main-thread handler, and one background HandlerThread. onCreate registers the JSON
 * converters and initializes the database first. It then posts tasks to the background handler:
 * clearing drafts, loading or creating the unauthenticated UUID, and computing both gift-card
 * flags. Those tasks run one at a time in posting order, so the flags keep their defaults until
 * their tasks finish. Setting the session token saves it, posts an authentication AppState and
 * recomputes the gift-card flag.
 */
package galvetro.cardsnacks

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.multidex.MultiDexApplication
import com.appsflyer.AppsFlyerLib
import com.beust.klaxon.Klaxon
import java.util.UUID
import galvetro.cardsnacks.api.CardSnacksAPICalls
import galvetro.cardsnacks.api.buildCardSnacksAPI
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.Reminder
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.room.JSONTypeConverters
import galvetro.cardsnacks.tenor.TenorAPICalls
import galvetro.cardsnacks.tenor.buildTenorAPI
import galvetro.cardsnacks.utils.FileUploadUtils
import galvetro.cardsnacks.utils.getDeviceCountryNetwork
import galvetro.cardsnacks.utils.getDeviceCountrySIM
import galvetro.cardsnacks.utils.initAppsFlyer

class CardSnacksApplication : MultiDexApplication() {
    val klaxon : Klaxon by lazy { Klaxon() }
    val api : CardSnacksAPICalls by lazy { buildCardSnacksAPI(this) }
    val tenorApi : TenorAPICalls by lazy { buildTenorAPI() }

    val uiThread = Handler(Looper.getMainLooper())
    val appState : MutableLiveData<AppState> by lazy { MutableLiveData<AppState>() }
    val fileUploadUtils : FileUploadUtils by lazy { FileUploadUtils(this) }
    /**
     * The thread starts on first access, and every post in this class goes to this one looper, so
     * posted tasks never overlap and run in the order they were posted.
     */
    val bgThread : Handler by lazy {
        val bgThread = HandlerThread("CardSnacksBackgroundThread")
        bgThread.start()

        Handler(bgThread.looper)
    }

    /**
     * The getter reads SharedPreferences on every access. The setter uses apply(), so the disk
     * write happens asynchronously while later in-process reads already see the new value. Any
     * non-null value posts "authenticated".
     */
    var currentSessionToken : String?
    get() = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_SESSION_TOKEN, null)
    set(value) {
        // save value
        getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_SESSION_TOKEN, value).apply()

        // notify about user auth state change
        appState.postValue(AppState(AppStateConstants.AUTHENTICATION, if(value != null) "authenticated" else "unauthenticated"))

        // solve if we should show gift card view
        solveShouldShowGiftCards()
    }

    /**
     * Stays null until the task posted by initUnauthenticatedUUID has run.
     */
    var currentUnauthenticatedUUID : String? = null

    var currentPushToken : String? = null

    var pendingReminder : Reminder? = null

    override fun onCreate() {
        super.onCreate()

        // initiate json parser converters for db
        JSONTypeConverters.init(klaxon)

        // init database instance
        initDB()

        initStetho()

        // get / generate uuid
        initUnauthenticatedUUID()

        // init appsflyer
        initAppsFlyer(this)
        //  track start of app
        AppsFlyerLib.getInstance().trackEvent(this, "trackAppLaunch", null)

        // solve if we should show gift card to this user
        solveShouldShowGiftCards()

        // solve if we should show gift cards view
        solveShouldShowGiftCardsScreen()
    }

    private fun initUnauthenticatedUUID() {
        bgThread.post {
            val settingsDao = CardSnacksDatabase.getInstance().settingsDao

            // If nothing is stored, a random UUID is kept in memory and persisted so later
            // launches reuse it. return@post skips the assignment below.
            settingsDao.getUnauthenticatedUUID().also {
                if(it == null) {
                    val generatedUUID = UUID.randomUUID().toString()
                    currentUnauthenticatedUUID = generatedUUID

                    settingsDao.setUnauthenticatedUUID(generatedUUID)

                    return@post
                }

                currentUnauthenticatedUUID = it
            }
        }
    }

    /**
     * Must run before any posted task calls getInstance(), and the draft clearing is queued ahead
     * of the flag checks posted later in onCreate.
     */
    private fun initDB() {
        CardSnacksDatabase.init(this)

        bgThread.post {
            CardSnacksDatabase.getInstance().mainDao.clearDrafts() }
    }

    private fun initStetho() {}

    fun solveShouldShowGiftCards() {
        bgThread.post {
            val user = getMainDao().userSync

            // Example: with no stored user, SIM country "de" and network country "us", the flag is
            // true. A stored user whose restrictions are null gives false.
            shouldShowGiftCards =
                // if a user is stored, follow their restrictions
                if (user != null)
                    user.restrictions?.should_see_gift_cards == true
                else
                // otherwise decide by the device country
                    (getDeviceCountrySIM(this) == "us" || getDeviceCountryNetwork(this) == "us")
        }
    }

    fun solveShouldShowGiftCardsScreen() {
        bgThread.post {
            // Only the exact string "1" enables the screen. A missing config row gives false.
            shouldShowGiftCardsScreen = getSettingsDao().getConfigVariablesSync()?.should_show_gift_card_view == "1"
        }
    }

    var shouldShowGiftCardsScreen = false
    var shouldShowGiftCards = true

    companion object {
        const val SP_NAME = "CardSnacksMainSP"
        const val SP_SESSION_TOKEN = "session_token"
    }
}
