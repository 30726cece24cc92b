/*
 * Sign-in screen that builds an international phone number from a selected country and typed
 * digits, validates it, and asks the backend to start a login. On a 201 reply it opens code
 * verification, passing along the phone and the pop-back target. The request runs on bgThread.
 * Every UI change that follows from its result is posted back through the loading view, so it runs
 * on that view's thread. The loading overlay is shown before the request and hidden again on each
 * failure path.
 */
package galvetro.cardsnacks.screens.authentication

import java.io.IOException
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.android.synthetic.main.sign_in.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.enablePhoneAutoFormat
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.isPhoneNumberValid
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import org.jetbrains.anko.sdk27.coroutines.onClick

class SignIn : BaseFragment() {
    companion object {
        const val ARGS_POPBACK_TO = "pop_back_to"
    }

    /**
     * Read lazily from the fragment arguments. It is null when there is no arguments bundle, and
     * it is forwarded unchanged to the verification screen.
     */
    private val popBackTo by lazy { arguments?.getInt(ARGS_POPBACK_TO) }
    override fun getLayoutId() = R.layout.sign_in
    override fun getStatusBarType() = 2
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // UI Preparing
        setupAndroidUI(this, navbarBackground, statusbarBackground)
        // Adds the navigation bar height on top of the existing bottom padding, so the bottom of
        // the content clears that bar.
        main_content.setPadding(
            main_content.paddingLeft,
            main_content.paddingTop,
            main_content.paddingRight,
            main_content.paddingBottom + getNavbarHeight(this)
        )
        // Layout Listeners
        verify_phone.onClick {
            // The region string serves both as the validation region and as the source of the
            // calling code. For example, region "US" with input " 5551234567 " becomes
            // "+15551234567".
            login(
                country_selector.selectedItem.toString(),
                "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(country_selector.selectedItem.toString()) + phone_input.text.toString().trim()
            )
        }

        loading.isSoundEffectsEnabled = false
        // Consume clicks so they don't reach the views behind the loading overlay
        loading.onClick {}

        close.onClick {
            phone_input.closeKeyboard()
            navigateUp()
        }

        // Register leaves the screen the same way close does, as does the positive button of the
        // unregistered-user dialog.
        register.onClick {
            phone_input.closeKeyboard()
            navigateUp()
        }
        handleKeyboardLayoutChange(arrayOf<View>(phone_input), main_content)
        // Auto-formatting is bound to whichever region is selected when the view is created.
        phone_input.enablePhoneAutoFormat(country_selector.selectedItem.toString())
    }

    private fun login(phoneRegion: String, phone: String) {
        phone_input.closeKeyboard()
        // An invalid number only shows a dialog; no request is sent and the overlay stays hidden.
        if (!phone.isPhoneNumberValid(phoneRegion)) {
            showDialog(
                titleResourceId = R.string.signin_missing_fields_title,
                contentResourceId = R.string.signin_invalid_phone,
                positiveButtonResourceId = android.R.string.ok
            )
            return
        }
        loading.visibility = View.VISIBLE
        bgThread?.post {
            try {
                // Blocking execute() call, which is why it runs on the background thread rather
                // than the UI thread.
                val response = api.login(phone).execute()
                loading.post {
                    // Only 201 counts as success. Any other status, 200 included, is reported as
                    // an unregistered user.
                    if (response.code() == 201)
                        // The overlay is left visible here because the screen navigates away.
                        goToCodeVerification(phone)
                    else {
                        loading.visibility = View.GONE
                        showDialog(
                            titleResourceId = R.string.signin_error_title,
                            contentResourceId = R.string.unregistered_user,
                            positiveButtonResourceId = R.string.register2,
                            positiveButtonCallback = DialogInterface.OnClickListener { _, _ -> navigateUp() },
                            negativeButtonResourceId = R.string.cancel
                        )
                    }
                }
            } catch (e: IOException) {
                // IOException is caught before the general Exception handler, so network failures
                // get the no-internet message instead of the raw exception text.
                loading.post {
                    loading.visibility = View.GONE
                    showDialog(
                        titleResourceId = R.string.signin_error_title,
                        contentResourceId = R.string.signin_error_content_no_internet,
                        positiveButtonResourceId = android.R.string.ok
                    )
                }
            } catch (e: Exception) {
                loading?.post {
                    loading.visibility = View.GONE
                    // Builds the dialog content from the exception message inserted into a base
                    // string.
                    showDialog(
                        titleResourceId = R.string.signin_error_title,
                        content = getString(R.string.signin_error_content_base, e.message),
                        positiveButtonResourceId = android.R.string.ok,
                        positiveButtonCallback = DialogInterface.OnClickListener { _, _ -> loading.visibility = View.GONE }
                    )
                }
            }
        }
    }

    /**
     * The phone is passed in its full "+"-prefixed form under the "phone" key.
     */
    fun goToCodeVerification(phone: String) {
        navigate(
            R.id.action_signIn_to_verifyCode,
            bundleOf("phone" to phone, ARGS_POPBACK_TO to popBackTo)
        )
    }
}
