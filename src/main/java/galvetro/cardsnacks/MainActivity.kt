package galvetro.cardsnacks

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.phelat.navigationresult.FragmentResultActivity
import galvetro.cardsnacks.api.downloadMyNewCards
import galvetro.cardsnacks.api.downloadUserSelf
import galvetro.cardsnacks.api.markAppAsOpened
import galvetro.cardsnacks.fragments.MainScreen
import galvetro.cardsnacks.utils.initializeEventsTracker

/**
 * The one activity: hosts the main navigation graph, hands back presses to the fragment on screen
 * and starts the syncs that run once per app start.
 */
class MainActivity : FragmentResultActivity() {

    /**
     * A fragment that may consume back presses. Returning true means the press was handled.
     */
    interface BackButtonAware {
        fun onBackPressed(): Boolean
    }

    var mixpanel: MixpanelAPI? = null

    /**
     * Set from a reminders notification; MainScreen opens the reminders manager and clears it.
     */
    var openReminders = false

    override fun getNavHostFragmentId() = R.id.nav_host_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openReminders = intent.getBooleanExtra(MainScreen.ARGS_OPEN_REMINDERS, false)
        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token))
        initializeEventsTracker()
        setFullScreen(true)
        setContentView(R.layout.activity_main)

        if (savedInstanceState == null) {
            markAppAsOpened()
            downloadUserSelf()
            downloadMyNewCards()
        }
    }

    /**
     * Full screen lays the content out behind the status and navigation bars; the screens draw
     * their own bar backgrounds there.
     */
    fun setFullScreen(fullScreen: Boolean) {
        window.decorView.systemUiVisibility = if (fullScreen)
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        else
            window.decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION).inv()
    }

    override fun onBackPressed() {
        if (!dispatchBack(supportFragmentManager.findFragmentById(R.id.nav_host_fragment)))
            super.onBackPressed()
    }

    /**
     * Asks the fragment on screen, innermost first (the sidebar's own host sits inside the home
     * screen), whether it consumes the press.
     */
    private fun dispatchBack(host: Fragment?): Boolean {
        val current = (host as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment ?: return false
        current.childFragmentManager.fragments.filter { it.isVisible }.forEach { child ->
            if (child is NavHostFragment && dispatchBack(child)) return true
            if (child is BackButtonAware && child.onBackPressed()) return true
        }
        return current is BackButtonAware && current.onBackPressed()
    }

    override fun onDestroy() {
        mixpanel?.flush()
        super.onDestroy()
    }
}
