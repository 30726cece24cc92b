/*
 * Builds a developer screen whose buttons each run one isolated action: post a sent-card app
 * state, erase stored settings keys, open dialogs or other screens, flip an in-memory flag on the
 * application, or show a diagnostic value in a toast. Every listener is attached once in
 * onViewCreated, after the base class has set up the view. Database reads and deletes are posted
 * to bgThread and are silently skipped when that handler or the DAO is null. The buttons share no
 * state except the application's gift-card flag.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.os.bundleOf
import com.google.gson.Gson
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.R
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.application
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.shouldShowGiftCards
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.becomeamember.BecomeAMemberDialog
import galvetro.cardsnacks.utils.getDeviceCountryNetwork
import galvetro.cardsnacks.utils.getDeviceCountrySIM
import galvetro.cardsnacks.utils.navigate

class DevTools: BaseFragment() {
	override fun getLayoutId(): Int =
		    R.layout.dev_tools

	override fun getStatusBarType(): Int =
		    1

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<Button>(R.id.do_card_just_sent).onClick {
			// Sends the two text fields' current contents as the bundle values, read at click
			// time. If getAppState() returns null nothing is posted, yet the "Done!" toast still
			// appears.
			getAppState()?.postValue(AppState(
				AppStateConstants.JUST_SENT_CARD,
				null,
				bundleOf(
					"phnoe_or_email" to requireView().findViewById<EditText>(R.id.param1).text.toString(),
					"card_web_link" to requireView().findViewById<EditText>(R.id.param2).text.toString()
				)
			))
			requireActivity().toast("Done!")
		}

		requireView().findViewById<Button>(R.id.clear_onboarding_mainscreen).onClick {
			// Running the DAO call on the background handler keeps the settings delete off the UI
			// thread. The next three buttons repeat this pattern for other onboarding keys.
			bgThread?.post {
				getSettingsDao()?.clear("onboarding_mainscreen")
			}
		}
		requireView().findViewById<Button>(R.id.clear_onboarding_cardeditor).onClick {
			bgThread?.post {
				getSettingsDao()?.clear("onboarding_cardeditor")
			}
		}
		requireView().findViewById<Button>(R.id.clear_onboarding_first_object).onClick {
			bgThread?.post {
				// This button clears the "onboarding_pageeditor" key, not a key named after the
				// button.
				getSettingsDao()?.clear("onboarding_pageeditor")
			}
		}
		requireView().findViewById<Button>(R.id.clear_onboarding_contacts).onClick {
			bgThread?.post {
				getSettingsDao()?.clear("onboarding_contacts")
			}
		}

		requireView().findViewById<Button>(R.id.show_become_a_member_dialog).onClick {
			BecomeAMemberDialog().show(childFragmentManager, "BecomeAMember")
		}

		requireView().findViewById<Button>(R.id.force_show_rate_nag_dialog).onClick {
			// Shows the dialog unconditionally, while the next button leaves the decision to
			// showDialogIfAllowed.
			RateNagDialog().show(childFragmentManager, "RateNag")
		}
		requireView().findViewById<Button>(R.id.try_show_rate_nag_dialog).onClick {
			RateNagDialog.showDialogIfAllowed(
				application as CardSnacksApplication,
				childFragmentManager
			)
		}
		requireView().findViewById<Button>(R.id.clear_rate_nag_display_rules).onClick {
			bgThread?.post {
				// Resets the stored count that showDialogIfAllowed consults, so the "try" button
				// can be retested from a clean state.
				getSettingsDao()?.clearRateNagCount()
			}
		}
		requireView().findViewById<Button>(R.id.show_finishing_touches).onClick {
			navigate(R.id.finishingTouches)
		}
		requireView().findViewById<Button>(R.id.show_address).onClick {
			navigate(R.id.address)
		}
		requireView().findViewById<Button>(R.id.show_contacts).onClick {
			navigate(R.id.contacts)
		}
		requireView().findViewById<Button>(R.id.forget_last_time_today_show).onClick {
			bgThread?.post {
				getSettingsDao()?.clear("last_todays_reminders_show")
			}
		}
		requireView().findViewById<Button>(R.id.should_show_gift_cards).onClick {
			if (shouldShowGiftCards()) {
				requireActivity().toast("YES")
			} else {
				requireActivity().toast("NO")
			}
		}
		requireView().findViewById<Button>(R.id.country_network).onClick {
			bgThread?.post {
				// Shows "Undefined" when the fragment has no context or the country helper returns
				// null.
				requireActivity().toast(
					context?.let { getDeviceCountryNetwork(it) } ?: "Undefined"
				)
			}
		}
		requireView().findViewById<Button>(R.id.country_sim).onClick {
			bgThread?.post {
				requireActivity().toast(
					context?.let { getDeviceCountrySIM(it) } ?: "Undefined"
				)
			}
		}
		requireView().findViewById<Button>(R.id.should_show_phones).onClick {
			bgThread?.post {
				// Reads the stored user synchronously on the background handler, then picks one of
				// three messages: null user, should_see_sms true, or anything else (false or
				// missing restrictions).
				val user = getMainDao()?.userSync
				if (user == null) {
					requireActivity().toast("Not logged in")
				} else if (user.restrictions?.should_see_sms == true) {
					requireActivity().toast("YES")
				} else {
					requireActivity().toast("NO")
				}
			}
		}
		requireView().findViewById<Button>(R.id.user_restrictions).onClick {
			bgThread?.post {
				val user = getMainDao()?.userSync
				if (user == null) {
					requireActivity().toast("Not logged in")
				} else if (user.restrictions == null) {
					requireActivity().toast("No restrictions")
				} else {
					// Gson serializes the restrictions object so every field appears in one toast.
					requireActivity().toast(Gson().toJson(user.restrictions))
				}
			}
		}

		requireView().findViewById<Button>(R.id.toggle_giftcard_screen).onClick {
			// A null flag counts as false, so false or null becomes true and true becomes false.
			// If application is null, the safe-call assignment does nothing and the toast reports
			// null.
			application?.shouldShowGiftCardsScreen = (application?.shouldShowGiftCardsScreen ?: false).not()
			requireActivity().toast("Done, now it is ${(application)?.shouldShowGiftCardsScreen}")
		}
	}
}
