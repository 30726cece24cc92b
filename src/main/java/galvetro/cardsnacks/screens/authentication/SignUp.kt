package galvetro.cardsnacks.screens.authentication

import java.io.IOException
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.core.view.isVisible

import com.google.i18n.phonenumbers.PhoneNumberUtil

import kotlinx.android.synthetic.main.sign_up.*

import galvetro.cardsnacks.R
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.enablePhoneAutoFormat
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.isEmailValid
import galvetro.cardsnacks.utils.isPhoneNumberValid
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigatePopTo
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackEvent

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class SignUp : BaseFragment(), MainActivity.BackButtonAware {
    companion object {
        const val ARGS_MESSAGE      = "message"
        const val ARGS_POPBACK_TO   = "pop_back_to"
        const val ARGS_CANCEL_TO    = "cancel_to"
    }

    override fun getLayoutId(): Int = R.layout.sign_up
    override fun getStatusBarType(): Int = 2

    private val requestedMessage by lazy { arguments?.getString(ARGS_MESSAGE) }
    /**
     * When arguments exist but lack this key, this is 0 rather than null; it is forwarded
     * unchanged to sign in and code verification.
     */
    private val popBackTo by lazy { arguments?.getInt(ARGS_POPBACK_TO) }
    private val cancelTo by lazy { arguments?.getInt(ARGS_CANCEL_TO) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("Registration_ViewDidLoad", bundleOf("LoadFrom" to loadedFrom))

        // If this user was logged in, reset the user state.
        bgThread?.post {
            // Database work is posted to the background thread because Room rejects main-thread
            // queries by default.
            CardSnacksDatabase.getInstance().apply {
                mainDao.clearUser()
                mainDao.deleteMyCards()
                settingsDao.clear("unopened_count")
            }
        }

        setupAndroidUI(this, navbarBackground, statusbarBackground)

        // Handle navbar size change, this means adjusting the bottom padding of the scroll view.
        main_content.run { setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + getNavbarHeight(this)) }

        // Continue button for opening the verification screen, it has some validation.
        verify_phone.onClick {
            // The full number is "+", the selected country code, then the trimmed input; code "1"
            // with "5551234567" gives "+15551234567". The region code goes along separately for
            // validation.
            verifyPhone(email_input.text.toString().trim(), country_selector.selectedItem.toString(), "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(country_selector.selectedItem.toString()) + phone_input.text.toString().trim(), sms_opt_in.isChecked)
        }

        sms_opt_in.onCheckedChange { _, isChecked -> if (isChecked) { trackEvent("registration_CheckedBoxForSMS") } else { trackEvent("registration_UncheckedBoxForSMS") } }

        // Loading spinner, this is getting enabled & disabled when required.
        loading.apply { isSoundEffectsEnabled = false }.onClick { /* Do nothing here, empty body is intentional. */ }

        // Close button, cancels the sign up.
        close.onClick { cancelSignUp() }

        // Already have account button, this opens the sign in screen.
        login.onClick { navigate(R.id.action_signUp_to_signIn, bundleOf(ARGS_POPBACK_TO to popBackTo)) }

        if (requestedMessage != null) { message_view.text = requestedMessage }

        handleKeyboardLayoutChange(arrayOf(phone_input, email_input), main_content)

        phone_input.enablePhoneAutoFormat(country_selector.selectedItem.toString())
    }

    /** This method sends an event with details from the Registration_TappedContinue event. */
    fun trackTappedContinue(phone: String, email: String, error: String) {
        trackEvent("Registration_TappedContinue", bundleOf("phone" to phone, "email" to email, "error" to error))
    }

    /**
     * This method registers tha phone number in the API,
     * it has some validations without sending a request, but there's still a possibility to get an error from the API.
     * When done with registering, it navigates to the Code verification screen.
     */
    private fun verifyPhone(email: String, phoneRegion: String, phone: String, smsOptIn: Boolean) {
        // The keyboard is closed first so it does not cover the spinner or the dialog.
        email_input.closeKeyboard()

        // The following validations are just for checking if all the fields are available & valid.
        if (email.isEmailValid() && phone.isPhoneNumberValid(phoneRegion)) {
            // Set loading to visible.
            loading.isVisible = true

            // Send the request to the API, handle incoming & outgoing exceptions.
            bgThread?.post {
                try {
                    // Send the register request with the phone number.
                    val apiRequest = api.register(phone).execute()

                    // Handle the response on the UI thread.
                    loading.post {
                        // Only 201 counts as success; every other status, other 2xx codes
                        // included, shows the invalid phone dialog.
                        when (apiRequest.code()) {
                            201 -> {
                                // Send the tracking event before moving.
                                trackTappedContinue(phone, email, "false")

                                // Success getting the code, navigate to the verify screen.
                                goToCodeVerification(email, phone, smsOptIn)
                            } else -> {
                            // Send the tracking event before moving.
                            trackTappedContinue(phone, email, apiRequest.code().toString())

                            // Any other response is treated as an invalid phone.
                            showDialog(titleResourceId = R.string.signin_error_title, contentResourceId = R.string.signin_error_content_invalid_phone, positiveButtonResourceId = android.R.string.ok, positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                                loading.isVisible = false
                            })
                        }
                        }
                    }
                } catch (_: IOException) {
                    // Send the tracking event before moving.
                    trackTappedContinue(phone, email, "network_exception")

                    // When there's no internet connection this will alert the user about the important details.
                    loading.post { showDialog(titleResourceId = R.string.signin_error_title, contentResourceId = R.string.signin_error_content_no_internet, positiveButtonResourceId = android.R.string.ok, positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                        loading.isVisible = false
                    }) }
                } catch (e: Exception) {
                    // Send the tracking event before moving.
                    trackTappedContinue(phone, email, "unknown_exception")

                    // Maybe no internet connection, this will alert the user and give the error message.
                    loading?.post { showDialog(titleResourceId = R.string.signin_error_title, content = getString(R.string.signin_error_content_base, e.message), positiveButtonResourceId = android.R.string.ok, positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                        loading.isVisible = false
                    }) }
                }
            }
        } else {
            // Send the tracking event before moving.
            trackTappedContinue(phone, email, "invalid_phone_or_email")

            // When an input is invalid, we want to prevent the API call and show an alert.
            showDialog(titleResourceId = R.string.signin_missing_fields_title, contentResourceId = R.string.signin_missing_fields_content, positiveButtonResourceId = android.R.string.ok)
        }
    }

    /**
     * This method replaces this screen with the code verification screen,
     * The following data is passed to the verification screen:
     * - User Phone.
     * - User Email.
     * - User SMS Opt-In option.
     */
    fun goToCodeVerification(email: String, phone: String, smsOptIn: Boolean) {
        navigate(R.id.action_signUp_to_verifyCode, bundleOf("email" to email, "phone" to phone, "smsoptin" to smsOptIn, ARGS_POPBACK_TO to popBackTo))
    }

    /** When back button is pressed, cancel the signup progress. */
    override fun onBackPressed(): Boolean {
        cancelSignUp()
        // Returning true marks the back press as handled, so the default back navigation never
        // runs on this screen.
        return true
    }

    /** This method simply just cancels current sign up progress and navigates away to defined screen or **fragment_main**!. */
    private fun cancelSignUp() {
        phone_input.closeKeyboard()
        // Bundle.getInt yields 0 when the key is absent, so a missing or zero cancelTo falls back
        // to the main screen, as do null arguments.
        navigatePopTo(cancelTo?.takeIf { it > 0 } ?: R.id.mainScreen)
    }
}
