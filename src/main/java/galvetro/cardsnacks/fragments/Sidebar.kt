/*
 * Settings sidebar whose menu rows are shown or hidden from two flags, signed in and subscribed.
 * The flags come from three places: app-state updates about authentication, the stored user's
 * subscription fields, and a first check of the session token. Every change to either flag calls
 * updateAuthenticationUI, which sets every toggled row again from both flags. Row taps navigate,
 * open a link or mail, show a dialog, or post a logout intent to the shared app state instead of
 * logging out here. Both observers are bound to viewLifecycleOwner, so they stop delivering once
 * the view is destroyed.
 */
package galvetro.cardsnacks.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.becomeamember.BecomeAMemberDialog
import galvetro.cardsnacks.utils.GooglePlayUtils
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.sidebarNavigate
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.sendEmail
import galvetro.cardsnacks.utils.openURL
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick

class Sidebar : BaseFragment() {

    /**
     * True while signed in. It is written by the app-state observer and by the session-token check
     * in onViewCreated.
     */
    private var authenticated : Boolean = false
    /**
     * True when the stored user has either subscription flag set. It only matters while
     * authenticated is true.
     */
    private var subscribed : Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("Settings_ViewDidLoad")
        setupAndroidUI(this, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground))

        // Only the bottom padding is replaced, with the navigation bar height, so the last rows
        // can scroll clear of that bar. The other three paddings are kept from the layout.
        requireView().findViewById<ScrollView>(R.id.sidebarmenu).setPadding(requireView().findViewById<ScrollView>(R.id.sidebarmenu).paddingLeft,
            requireView().findViewById<ScrollView>(R.id.sidebarmenu).paddingTop,
            requireView().findViewById<ScrollView>(R.id.sidebarmenu).paddingRight,
            getNavbarHeight(this))

        // Only AUTHENTICATION entries change the flag, and any value other than "authenticated"
        // counts as signed out. Entries with other ids, including LOGOUT_INTENT, are ignored here.
        getAppState()?.observe(viewLifecycleOwner,
            Observer {
                if (it.id == AppStateConstants.AUTHENTICATION) { //Auth status
                    authenticated = (it.value == "authenticated")
                    updateAuthenticationUI()
                }
            }
        )
        getMainDao()?.getUserAsync()?.observe(viewLifecycleOwner,
            Observer {
                // Elvis binds tighter than ||, so this reads (is_subscribed ?: false) ||
                // (is_super_subscribed ?: false). A null user gives false, and either flag true
                // gives true.
                subscribed = it?.is_subscribed ?: false || it?.is_super_subscribed ?: false
                updateAuthenticationUI()
            }
        )
        // Sets the menu from the token right away, before the observers deliver. A later
        // AUTHENTICATION update overwrites this value.
        authenticated = (currentSessionToken != null)
        updateAuthenticationUI()

        requireView().findViewById<AppCompatTextView>(R.id.my_profile).onClick {
            sidebarNavigate(R.id.action_sidebar_to_myProfile)
        }

        // Drafts and login use navigate with main-screen actions, while the other rows use
        // sidebarNavigate with sidebar actions.
        requireView().findViewById<AppCompatTextView>(R.id.drafts).onClick {
            navigate(R.id.action_mainScreen_to_drafts)
        }

        requireView().findViewById<AppCompatTextView>(R.id.notification_preferences).onClick {
            sidebarNavigate(R.id.action_sidebar_to_notificationsConfig)
        }

        requireView().findViewById<AppCompatTextView>(R.id.send_feedback).onClick {
            trackEvent("Settings_FeedbackTapped")
            sendEmail("feedback@sampleapp.example", R.string.send_us_feedback, R.string.feedback_mail_subject, R.string.feedback_mail_body)
        }

        requireView().findViewById<AppCompatTextView>(R.id.app_version).onClick {
            sidebarNavigate(R.id.action_sidebar_to_appVersion)
        }

        requireView().findViewById<AppCompatTextView>(R.id.follow_instagram).onClick {
            openURL(requireContext(), "https://www.instagram.com/sampleapp/")
        }

        requireView().findViewById<AppCompatTextView>(R.id.follow_facebook).onClick {
            openURL(requireContext(), "https://www.facebook.com/sampleapp")
        }

        requireView().findViewById<TextView>(R.id.privacy_policy).onClick {
            trackEvent("Settings_PrivacyPolicyTapped")
            openURL(requireContext(), "https://www.sampleapp.example/privacypolicy")
        }

        requireView().findViewById<TextView>(R.id.terms_and_conditions).onClick {
            trackEvent("Settings_TermsAndConditonsTapped")
            openURL(requireContext(), "https://www.sampleapp.example/terms-of-service")
        }

        requireView().findViewById<AppCompatTextView>(R.id.login).onClick {
            trackEvent("Settings_LoginTapped")
            navigate(R.id.action_mainScreen_to_signUp)
        }

        requireView().findViewById<AppCompatTextView>(R.id.logout).onClick {
            trackEvent("Settings_LogoutTapped")
            logout()
        }

        // The dialog goes on the child fragment manager, so it belongs to this fragment rather
        // than to the activity.
        requireView().findViewById<AppCompatTextView>(R.id.become_a_member).onClick {
            logEvent("got subscription screen")
            BecomeAMemberDialog().show(childFragmentManager, "BecomeAMember")
        }

        // The toast is shown even when the activity is not a MainActivity. In that case no billing
        // client is built. A purchase that Play accepted but the server did not is registered again.
        requireView().findViewById<AppCompatTextView>(R.id.restore_subscription).onClick {
            Toast.makeText(requireActivity(), R.string.restoring_purchases, Toast.LENGTH_SHORT).show()

            (activity as MainActivity?)?.let {
                // The billing client is built on the main thread before the pending-purchase
                // lookup is posted, so it exists when registerPurchaseOnBackend runs.
                val googlePlayUtils = GooglePlayUtils(it)
                googlePlayUtils.buildBillingClient()
                // If bgThread is null, nothing is posted and the tap only shows the toast.
                bgThread?.post {
                    // The DAO read runs off the main thread. The pending purchase is destructured
                    // into token, sku and orderId, and when there is none nothing is sent.
                    getSettingsDao()?.getPendingPurchase()?.let { (token, sku, orderId) -> googlePlayUtils.registerPurchaseOnBackend(token, sku, orderId) }
                }
            }
        }
    }

    /**
     * Asks for confirmation first. Yes posts LOGOUT_INTENT to the shared app state, and cancel
     * only closes the dialog. This fragment's flags change only when an AUTHENTICATION update
     * arrives afterwards.
     */
    private fun logout() {
        showDialog(null, R.string.logout_dialog_title,
            R.string.logout_dialog_content,
            null, null,
            android.R.string.yes, DialogInterface.OnClickListener { dialogInterface, i ->
                this@Sidebar.getAppState()?.postValue(AppState(AppStateConstants.LOGOUT_INTENT))
            },
            true, android.R.string.cancel)
    }

    /**
     * Sets every toggled row, each with its separator, from both flags, so the order of calls
     * between the observers does not matter. For example, authenticated=true with subscribed=false
     * shows profile, notifications, become-a-member, restore and logout, and hides login. When
     * authenticated=false, login is the only one of these rows left visible, whatever subscribed
     * holds.
     */
    private fun updateAuthenticationUI() {

        if (this.authenticated) {
            requireView().findViewById<AppCompatTextView>(R.id.my_profile).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.my_profile_separator).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.notification_preferences).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.notification_preferences_separator).visibility = View.VISIBLE

            // The membership and restore rows appear only for signed-in users who are not
            // subscribed.
            if (!this.subscribed) {
                requireView().findViewById<AppCompatTextView>(R.id.become_a_member).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.become_a_member_separator).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.restore_subscription).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.restore_subscription_separator).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.become_a_member).visibility = View.GONE
                requireView().findViewById<View>(R.id.become_a_member_separator).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.restore_subscription).visibility = View.GONE
                requireView().findViewById<View>(R.id.restore_subscription_separator).visibility = View.GONE
            }

            requireView().findViewById<AppCompatTextView>(R.id.logout).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.login).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.my_profile).visibility = View.GONE
            requireView().findViewById<View>(R.id.my_profile_separator).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.notification_preferences).visibility = View.GONE
            requireView().findViewById<View>(R.id.notification_preferences_separator).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.become_a_member).visibility = View.GONE
            requireView().findViewById<View>(R.id.become_a_member_separator).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.restore_subscription).visibility = View.GONE
            requireView().findViewById<View>(R.id.restore_subscription_separator).visibility = View.GONE

            requireView().findViewById<AppCompatTextView>(R.id.logout).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.login).visibility = View.VISIBLE
        }
    }

    /**
     * Overrides from BaseFragment. They give the sidebar layout, a status bar type of -1, and
     * false for keepLayout.
     */
    override fun getLayoutId(): Int {
        return R.layout.sidebar
    }

    override fun getStatusBarType(): Int {
        return -1
    }

    override fun keepLayout(): Boolean {
        return false
    }
}
