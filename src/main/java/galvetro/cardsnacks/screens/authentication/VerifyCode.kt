/*
 * A verification screen for a four-character code, which the user types or which fills in when the
 * app state reports an SMS code. A tap, or the text reaching four characters, calls verifyCode.
 * verifyCode runs api.sendVerificationCode on bgThread and posts error dialogs back through the
 * loading view. On a 201 response it saves the user and session token, then routes to the
 * finishing-touches or completed screen based on the profile fields. resendCode follows the same
 * background-call and posted-dialog pattern against api.register, while the phone, email, opt-in
 * and pop-back values come lazily from the fragment arguments.
 */
package galvetro.cardsnacks.screens.authentication

import galvetro.cardsnacks.model.AppStateConstants
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.verify_code.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.application
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.appsFlyerSetCustomerId
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.identifyUser
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.IOException

class VerifyCode : BaseFragment() {

    /**
     * Bundle keys that callers use to pass the phone, email, SMS opt-in flag and pop-back
     * destination into this fragment.
     */
    companion object {
        const val ARGS_PHONE = "phone"
        const val ARGS_EMAIL = "email"
        const val ARGS_SMSOPTIN = "smsoptin"
        const val ARGS_POPBACK_TO = "pop_back_to"
    }

    override fun getLayoutId(): Int =
            R.layout.verify_code

    override fun getStatusBarType(): Int =
            2

    /**
     * An absent phone argument becomes an empty string, so phone is never null when it is sent to
     * the API or shown in just_sent_code.
     */
    private val phone by lazy {
        arguments?.getString(ARGS_PHONE) ?: ""
    }

    /**
     * Email stays nullable here, and verifyCode sends an empty string in its place.
     */
    private val email by lazy {
        arguments?.getString(ARGS_EMAIL)
    }

    /**
     * This is null only when the fragment has no arguments bundle. verifyCode later treats null as
     * false when it routes to finishing touches.
     */
    private val smsoptin by lazy {
        arguments?.getBoolean(ARGS_SMSOPTIN)
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so this is 0 when the key is absent and null only
     * without arguments.
     */
    private val popBackTo by lazy {
        arguments?.getInt(ARGS_POPBACK_TO)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("Verification_viewDidLoad")

        // Setting the input text fires the TextWatcher added below, so a received four-character
        // code is verified without a tap.
        getAppState()?.observe(viewLifecycleOwner, Observer {
            if (it.id == AppStateConstants.SMS_VERIFICATION_CODE_RECEIVED) {
                verification_code_input.setText(it.value)
            }
        })

        setupAndroidUI(this, navbarBackground, statusbarBackground)

        verify_code.onClick {
            trackEvent("Verification_TappedContinue")
            val verificationCode = verification_code_input.text.toString()
            // The trimmed text goes to verifyCode even when it is not four characters long, and
            // verifyCode then shows the missing-code dialog.
            verifyCode(email, phone, smsoptin, verificationCode.trim())
        }

        resend_code.onClick {
            resendCode(phone)
        }

        just_sent_code.text = getString(R.string.just_sent_code, phone)

        verification_code_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = verification_code_input.text.toString().trim()
                // This submits only at exactly four trimmed characters. For example, "1234"
                // submits at once, while "12345" waits for the continue tap, which then fails the
                // length check.
                if (input.length == 4) {
                    verifyCode(email, phone, smsoptin, input)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // The visible loading overlay swallows taps, and silently, so the controls beneath it
        // cannot be used while a request runs.
        loading.isSoundEffectsEnabled = false
        loading.onClick { /* NOOP */ }

        back.onClick { navigateUp() }

        // The code input and main_content are passed so the layout can respond to the keyboard
        // while the input has focus.
        handleKeyboardLayoutChange(
            arrayOf(
                verification_code_input
            ),
            main_content
        )
    }

    /**
     * The overlay is shown before the network call, and every result branch ends up hiding it,
     * either directly or when the dialog's OK is pressed.
     */
    private fun resendCode(phone: String) {
        loading.visibility = View.VISIBLE

        // The register call runs synchronously through execute() on bgThread, and every UI update
        // is posted back through the loading view.
        bgThread?.post {

            try {
                val response = api.register(
                    phone
                ).execute()

                loading.post {

                    when {
                        // Only 201 counts as success. Any other code shows "[code]: message", for
                        // example "[500]: Internal Server Error".
                        response.code() == 201 -> {
                            loading.visibility = View.GONE
                        }
                        else -> {
                            showDialog(
                                null,
                                R.string.signin_error_title,
                                null,
                                String.format(
                                    "[%d]: %s",
                                    response.code(),
                                    response.message()
                                ),
                                null,
                                android.R.string.ok,
                                DialogInterface.OnClickListener { _, _ ->
                                    loading.visibility = View.GONE
                                })
                        }
                    }
                }

            } catch (e1: IOException) {
                // IOException is caught before the general Exception, so network failures get the
                // no-internet text and not the raw exception message.
                loading.post { showDialog(
                    null,
                    R.string.signin_error_title,
                    R.string.signin_error_content_no_internet,
                    null,
                    null,
                    android.R.string.ok,
                    DialogInterface.OnClickListener { _, _ -> loading.visibility = View.GONE })
                }
            } catch (e: Exception) {
                loading.post { showDialog(
                    null,
                    R.string.signin_error_title,
                    null,
                    getString(R.string.signin_error_content_base, e.message),
                    null,
                    android.R.string.ok,
                    DialogInterface.OnClickListener { _, _ -> loading.visibility = View.GONE })
                }
            }
        }
    }

    /**
     * Closes the keyboard first so that dialogs and the overlay are not hidden behind it.
     */
    private fun verifyCode(email: String?, phone: String, smsoptin: Boolean?, verificationCode: String) {
        verification_code_input.closeKeyboard()

        // This re-checks the length because the continue button passes the text without checking
        // it.
        if (verificationCode.trim().length != 4) {
            showDialog(
                null,
                R.string.signin_missing_fields_title,
                R.string.verify_code_missing_code_content,
                null,
                null,
                android.R.string.ok)
        } else {
            loading.visibility = View.VISIBLE

            bgThread?.post {

                try {
                    // The app version name and Android SDK level are sent with the code, for
                    // example "API Level 33" on SDK 33.
                    context?.let { context ->
                        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        val version = pInfo.versionName
                        val response = api.sendVerificationCode(
                            verificationCode, email ?: "", phone, version, "Android", "API Level %d".format(Build.VERSION.SDK_INT)).execute()

                        when {
                            // Only 201 is accepted as a valid code.
                            response.code() == 201 -> {

                                trackEvent("Verification_Success")

                                response.body()?.let { user ->

                                    // add to analytics
                                    appsFlyerSetCustomerId(this, user.uuid)
                                    // The user id is turned into a string, and a missing phone or
                                    // email is replaced with an empty string before the user is
                                    // identified for analytics.
                                    val id = user.id.toString()
                                    val userPhone = user.phone ?: ""
                                    val userEmail = user.email ?: ""
                                    identifyUser(id,
                                        userPhone,
                                        userEmail
                                    )

                                    // The user is stored in Room and the session token is set on
                                    // the application before navigating, so the next screens can
                                    // read both.
                                    getMainDao()?.upsertUser(user)
                                    application?.currentSessionToken = user.session_token
                                    // A missing first name, last name or birthday sends the user
                                    // to finishing touches, carrying the opt-in flag with null
                                    // treated as false.
                                    if (user.first_name == null || user.last_name == null || user.birthday == null) {
                                        // we haven't completed profile yet
                                        goToFinishingTouches(smsoptin ?: false)
                                    } else {
                                        // already completed membership
                                        goToSignInCompleted()
                                    }

                                }
                            }
                            else -> {

                                // Every non-201 status is reported as a wrong code, and the
                                // overlay hides when OK is pressed.
                                loading?.post { showDialog(
                                    null,
                                    R.string.verification_code_wrong_code_title,
                                    R.string.verification_code_wrong_code_content,
                                    null,
                                    null,
                                    android.R.string.ok,
                                    DialogInterface.OnClickListener { _, _ -> loading.visibility = View.GONE })
                                }
                            }
                        }
                    }
                } catch (e1: IOException) {

                    // A network failure during verification shows the verification-specific
                    // no-internet message.
                    loading?.post { showDialog(
                        null,
                        R.string.signin_error_title,
                        R.string.verification_code_no_internet_content,
                        null,
                        null,
                        android.R.string.ok,
                        DialogInterface.OnClickListener { _, _ -> loading.visibility = View.GONE })
                    }
                } catch (e: Exception) {

                    // Any other failure puts the exception message into the error text.
                    loading?.post { showDialog(
                        null,
                        R.string.signin_error_title,
                        null,
                        getString(R.string.verification_code_error_base, e.message),
                        null,
                        android.R.string.ok,
                        DialogInterface.OnClickListener { _, _ -> loading.visibility = View.GONE }) }
                }
            }
        }
    }

    /**
     * The pop-back value is forwarded under the key "popBackTo", which is different from
     * ARGS_POPBACK_TO.
     */
    internal fun goToSignInCompleted() {
        navigate(R.id.action_verifyCode_to_registrationCompleted, bundleOf("popBackTo" to popBackTo))
    }

    /**
     * The opt-in flag is passed as "smsOptIn" together with the forwarded pop-back value.
     */
    internal fun goToFinishingTouches(smsOpt: Boolean) {
        navigate(R.id.action_verifyCode_to_finishingTouches, bundleOf("smsOptIn" to smsOpt, "popBackTo" to popBackTo))
    }

}
