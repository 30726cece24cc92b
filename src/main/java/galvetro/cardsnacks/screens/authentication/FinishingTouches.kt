/*
 * Collects a first name, last name and birthday on the last registration step, then sends them
 * with the SMS opt-in flag and the session token through a blocking completeRegistration call on
 * the bgThread handler. A 201 response stores the returned user through the Room DAO, logs
 * analytics and, back on the UI thread, navigates to the completion screen carrying popBackTo. Any
 * other status code or a thrown exception shows an error dialog whose OK button hides the loading
 * overlay. The date picker writes selectedBirthday and the button reads it, so the request is sent
 * only after a date has been picked.
 */
package galvetro.cardsnacks.screens.authentication

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.finishing_touches.view.*

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.utils.DatePickerListener
import galvetro.cardsnacks.utils.DatePickerStyle
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.enableAgeRestrictedWithErrorDatePicker
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackAppsFlyerEvent
import galvetro.cardsnacks.utils.trackEvent

import org.jetbrains.anko.sdk27.coroutines.onClick

class FinishingTouches: BaseFragment() {

    companion object {
        /**
         * These are argument keys read by the lazy fields below. Callers put them in the
         * fragment's arguments bundle.
         */
        const val ARGS_SMS_OPT_IN = "smsOptIn"
        const val ARGS_POPBACK_TO = "popBackTo"
    }

    override fun getLayoutId() = R.layout.finishing_touches
    override fun getStatusBarType() = 2

    /**
     * With no arguments bundle at all, the opt-in defaults to true. If a bundle is present but
     * lacks the key, getBoolean returns false.
     */
    private val smsOptIn by lazy {
        arguments?.getBoolean(ARGS_SMS_OPT_IN) ?: true
    }
    /**
     * This stays null until the picker reports a date, and createAccount treats null as a missing
     * field.
     */
    private var selectedBirthday: Calendar? = null
    /**
     * Locale.US keeps the month abbreviation in English whatever the device language, so 5 March
     * 2000 becomes "05 Mar 2000".
     */
    private val apiDateFormatter = SimpleDateFormat("dd MMM yyyy", Locale.US)
    /**
     * This is null when there is no arguments bundle, and 0 when the bundle lacks the key. It is
     * forwarded unchanged in the navigation bundle.
     */
    private val popBackTo by lazy {
        arguments?.getInt(ARGS_POPBACK_TO)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("Registration_Step2Loaded")

        setupAndroidUI(this, requireView().navbarBackground, requireView().statusbarBackground)

        // Only the bottom padding is replaced, with the navigation bar height. The other three
        // paddings are kept.
        requireView().main_content.setPadding(requireView().main_content.paddingLeft,
                requireView().main_content.paddingTop, requireView().main_content.paddingRight,
                getNavbarHeight(this))

        // Names are trimmed before validation, so a name made only of spaces counts as blank.
        requireView().create_my_account.onClick {
            createAccount(requireView().first_name_input.text.toString().trim(),
                    requireView().last_name_input.text.toString().trim(), smsOptIn, selectedBirthday)
        }

        requireView().birthday_input.enableAgeRestrictedWithErrorDatePicker(DatePickerStyle.SPINNER, null, BuildConfig.MINIMUM_AGE_TO_USE_THE_APP, R.string.invalid_birthday_title,
                R.string.invalid_birthday_registration_content, object: DatePickerListener {
            // This callback is the only place selectedBirthday is written.
            override fun onDateSet(chosenDate: Calendar) {
                selectedBirthday = chosenDate
            }
        })

        handleKeyboardLayoutChange(arrayOf(requireView().first_name_input, requireView().last_name_input), requireView().main_content)
    }

    private fun createAccount(firstName: String, lastName: String, smsOptIn: Boolean, selectedBirthday: Calendar?) {

        // The keyboard is closed first, on both the valid and the missing-field path.
        requireView().first_name_input.closeKeyboard()

        if (firstName.isNotBlank() && lastName.isNotBlank() &&
                selectedBirthday != null) {

            // Both names and the birthday are known to be present here, so the birthday can be
            // formatted without a null check.
            val formattedBirthDay = apiDateFormatter.format(selectedBirthday.time)

            trackEvent("Registration_updatedPersonalInformation", bundleOf(
                    "name" to firstName,
                    "last name" to lastName,
                    "birthday" to formattedBirthDay))

            // The overlay is hidden again only by the error dialogs' OK callbacks. The success
            // path navigates away without hiding it.
            requireView().loading.visibility = View.VISIBLE
            bgThread?.post(object: Runnable {
                override fun run() {
                    try {
                        // execute() blocks, which is why this runs on the background handler. The
                        // opt-in flag is sent as 1 or 0.
                        val response = api.completeRegistration(formattedBirthDay, if (smsOptIn) 1 else 0,
                                firstName, lastName, currentSessionToken ?: "").execute()

                        // Only status 201 counts as success. Any other code, including 200, goes
                        // to the error dialog.
                        if (response.code() == 201) {
                            trackEvent("Registration_userCompletedRegistration")

                            // If a 201 response has a null body, nothing is stored and no
                            // navigation happens.
                            response.body()?.let {
                                val mainDao = CardSnacksDatabase.getInstance().mainDao
                                mainDao.upsertUser(it)

                                val eventValues = HashMap<String, String>()
                                // Each key is added only when the user has that value, so the
                                // event map can be empty.
                                it.phone?.let { userPhone ->
                                    eventValues["user_phone"] = userPhone
                                }
                                it.email?.let { userPhone ->
                                    eventValues["user_email"] = userPhone
                                }

                                trackAppsFlyerEvent("af_complete_registration", eventValues)

                                // Posting through the view returns to the UI thread. If the view
                                // is already gone, the navigation is skipped.
                                view?.loading?.post {
                                    navigate(R.id.action_finishingTouches_to_registrationCompleted,
                                        bundleOf("popBackTo" to popBackTo))
                                }
                            }
                        } else {
                            trackEvent("Registration_failedToCompleteRegistration")

                            view?.loading?.post{
                                // For example, a 409 response with message "Conflict" shows
                                // "[409]: Conflict".
                                showDialog(titleResourceId = R.string.signin_error_title,
                                        content = "[%d]: %s".format(response.code(), response.message()),
                                        positiveButtonResourceId = android.R.string.ok,
                                        positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                                            requireView().loading.visibility = View.GONE
                                        })
                            }
                        }

                    } catch (exc: IOException) {
                        // IOException is caught before the generic Exception, so network failures
                        // get the no-internet message instead of the raw text.
                        trackEvent("Registration_failedToCompleteRegistration")

                        view?.loading?.post {
                            showDialog(titleResourceId = R.string.signin_error_title,
                                    contentResourceId = R.string.finishing_touches_no_internet,
                                    positiveButtonResourceId = android.R.string.ok,
                                    positiveButtonCallback = DialogInterface.OnClickListener { _, _ -> requireView().loading.visibility = View.GONE }
                            )
                        }
                    } catch (exc: Exception) {
                        trackEvent("Registration_failedToCompleteRegistration")

                        view?.loading?.post {
                            // exc.message may be null, and the dialog receives it as is.
                            showDialog(titleResourceId = R.string.signin_error_title, content = exc.message,
                                    positiveButtonResourceId = android.R.string.ok,
                                    positiveButtonCallback = DialogInterface.OnClickListener { _, _ -> requireView().loading.visibility = View.GONE }
                            )
                        }
                    }
                }
            })
        } else {
            // Any blank name or a missing birthday leads here, without saying which field is
            // missing.
            showDialog(titleResourceId = R.string.signin_error_title, contentResourceId = R.string.finishing_touches_fields_missing,
                    positiveButtonResourceId = android.R.string.ok)
        }
    }
}
