/*
 * Runnable that shows the contacts onboarding once, using a settings flag that is read and then
 * set to true straight away. The optional third page is added only when the user's cohort has
 * non-blank onboarding copy and shouldShowBecomeAMemberDialog allows it. In that case the page is
 * inflated with the copy, appended to the OnBoardingView pages, the adapter is refreshed and the
 * view is shown. Otherwise the onboarding view is just made visible. All view changes are posted
 * to the view's thread.
 */
package galvetro.cardsnacks.screens.contacts

import android.view.View
import android.widget.TextView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.views.OnBoardingView

internal class ContactsOnboarding(private val _owner: Contacts) : Runnable {
    override fun run() {

        val contactsOnboardingShown = _owner.getSettingsDao()?.getBoolean("onboarding_contacts") == true

        // The flag is set before anything is shown, so a null context below still counts as shown
        // and the onboarding is not offered again.
        _owner.getSettingsDao()?.setBoolean(id = "onboarding_contacts", value = true)
        val user = _owner.getMainDao()?.userSync
        val contactsOnboardCopy = user?.user_cohort?.contacts_onboard_screen_copy

        if (!contactsOnboardingShown) {
            _owner.context?.also { context ->
                contactsOnboardCopy?.also { onboardCopy ->
                    if (onboardCopy.isNotBlank() && _owner.shouldShowBecomeAMemberDialog(user)) {
                        val thirdOnboardView = View.inflate(context, R.layout.contacts_onboarding_third_page, null)

                        thirdOnboardView?.findViewById<TextView>(R.id.contacts_onboarding3_text)?.also {
                            it.text = onboardCopy
                        }

                        setupAndroidUI(_owner, null, thirdOnboardView?.findViewById(R.id.statusbarBackground))

                        _owner.requireView().findViewById<OnBoardingView>(R.id.onboarding)?.post {
                            // The page is added before updateAdapter so the refreshed adapter
                            // includes it.
                            _owner.requireView().findViewById<OnBoardingView>(R.id.onboarding)?.pages?.add(thirdOnboardView)
                            _owner.requireView().findViewById<OnBoardingView>(R.id.onboarding)?.updateAdapter()
                            _owner.requireView().findViewById<OnBoardingView>(R.id.onboarding)?.visibility = View.VISIBLE
                        }
                        // Returning here skips the plain show below, so visibility is posted only
                        // once.
                        return
                    }
                }

                _owner.requireView().findViewById<OnBoardingView>(R.id.onboarding)?.post {
                    _owner.requireView().findViewById<OnBoardingView>(R.id.onboarding)?.visibility = View.VISIBLE
                }
            }
        }
    }
}
