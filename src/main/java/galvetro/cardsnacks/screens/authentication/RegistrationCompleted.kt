/*
 * Ends the sign-up flow: on view creation it logs an analytics event, styles the system bars,
 * starts several server syncs and shows the stored user's first name from an observed database
 * query. The back button, the continue button and the system back key all go through
 * endRegistration, which logs a second event and pops navigation back to a destination taken from
 * the arguments.
 */
package galvetro.cardsnacks.screens.authentication

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.registration_completed.view.*

import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.downloadConfigVariables
import galvetro.cardsnacks.api.downloadUnopenedCount
import galvetro.cardsnacks.api.updateUserSelf
import galvetro.cardsnacks.api.uploadAppsFlyerData
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.model.User
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.utils.navigatePopTo

import org.jetbrains.anko.sdk27.coroutines.onClick

class RegistrationCompleted : BaseFragment(), MainActivity.BackButtonAware {
	companion object {
		const val ARGS_POPBACK_TO = "popBackTo"
	}

	override fun getLayoutId(): Int {
		return R.layout.registration_completed
	}

	override fun getStatusBarType(): Int = 2

	/**
	 * Bundle.getInt gives 0 for a missing key, so this is null only when the fragment has no
	 * arguments at all.
	 */
	private val popBackTo: Int? by lazy { arguments?.getInt("popBackTo") }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		trackEvent("Registration_WelcomeViewLoaded")

		setupAndroidUI(this, requireView().navbarBackground, requireView().statusbarBackground)
		downloadUnopenedCount()
		downloadConfigVariables()
		uploadAppsFlyerData()
		updateUserSelf(true)

		// Observing with viewLifecycleOwner stops updates once the view is destroyed, and a null
		// user sets a null name on the label.
		CardSnacksDatabase.getInstance().mainDao.getUserAsync().observe(viewLifecycleOwner, Observer<User?> {
			requireView().name.text = it?.first_name
		})

		requireView().back.onClick {
			endRegistration()
		}

		requireView().continue_button.onClick {
			endRegistration()
		}
	}

	override fun onBackPressed(): Boolean {
		endRegistration()
		// Returning true tells the activity that this screen consumed the back press.
		return true
	}

	private fun endRegistration() {
		trackEvent("Registration_FinishedAndDismissed")

		// Falls back to the main screen unless a positive destination id was passed in the arguments
		var doPopBackTo = R.id.mainScreen
		popBackTo?.let {
			if (it > 0) doPopBackTo = it
		}
		navigatePopTo(doPopBackTo)
	}
}
