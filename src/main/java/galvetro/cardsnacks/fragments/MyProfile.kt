/*
 * Shows an editable profile form that is filled from the locally stored user and saves changes to
 * the server. The user record arrives through a LiveData observer, and a date picker that enforces
 * a minimum age sets the birthday. On submit, saveProfile validates the fields and sends them on a
 * background thread. Only after an HTTP 200 does it write the same values into the local user row
 * and navigate up. selectedBirthday is shared state: the observer and the picker write it, and
 * saveProfile reads it. Every result is handed back to the UI thread through the loading view's
 * post.
 */
package galvetro.cardsnacks.fragments

import java.io.IOException
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.api.saveProfileWithDeviceData
import galvetro.cardsnacks.application
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.DatePickerListener
import galvetro.cardsnacks.utils.DatePickerStyle
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.enableAgeRestrictedWithErrorDatePicker
import galvetro.cardsnacks.utils.formatPhoneNumber
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.isEmailValid
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.sidebarNavigateUp
import galvetro.cardsnacks.utils.trackEvent

import org.jetbrains.anko.sdk27.coroutines.onClick

class MyProfile : BaseFragment() {

    /**
     * Starts at the current time. The DB observer changes this instance in place with setTime,
     * while the picker callback replaces the reference with the chosen Calendar.
     */
    private var selectedBirthday: Calendar? = Calendar.getInstance()
    // This formatter is only used to show the user the current birthday (it's not
    // used to save the new birthday)
    private val uiDateFormatter = DateFormat.getDateInstance()
    // This is used to format the birthday in the correct format for the server
    private val apiDateFormatter = SimpleDateFormat("dd MMM yyyy", Locale.US)
    // This is used when reading the birthday from the DB
    private val dbDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAndroidUI(this, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground))

        // Leave room for the navigation bar below the form
        requireView().findViewById<ScrollView>(R.id.profile_form).setPadding(
                requireView().findViewById<ScrollView>(R.id.profile_form).paddingLeft,
                requireView().findViewById<ScrollView>(R.id.profile_form).paddingTop,
                requireView().findViewById<ScrollView>(R.id.profile_form).paddingRight,
                getNavbarHeight(this)
        )
        // Going back does not save anything typed in the form.
        requireView().findViewById<ImageView>(R.id.back).onClick { sidebarNavigateUp(this@MyProfile) }

        // Enable date picker on the birthday input
        requireView().findViewById<EditText>(R.id.birthday_input).enableAgeRestrictedWithErrorDatePicker(DatePickerStyle.SPINNER, initialDate = selectedBirthday, minimumAge = BuildConfig.MINIMUM_AGE_TO_USE_THE_APP, errorTitleResId = R.string.invalid_birthday_title, errorContentResId = R.string.invalid_birthday_profile_content, listener = object : DatePickerListener {
            // Only the stored Calendar changes here. Saving reads this value, not the birthday
            // text field.
            override fun onDateSet(chosenDate: Calendar) {
                selectedBirthday = chosenDate
            }
        })

        // Populate form
        getMainDao()?.getUserAsync()?.observe(viewLifecycleOwner, Observer {
            // Every non-null user that is emitted rewrites all the fields, replacing anything the
            // user has typed since.
            it?.let {
                requireView().findViewById<EditText>(R.id.first_name_input).setText(it.first_name)
                requireView().findViewById<EditText>(R.id.last_name_input).setText(it.last_name)
                requireView().findViewById<EditText>(R.id.email_input).setText(it.email)
                // The phone number is only displayed; saveProfile neither reads nor sends it.
                requireView().findViewById<EditText>(R.id.phone_input).setText(it.phone?.let { it.formatPhoneNumber() })

                if (it.birthday != null) {
                    // Get the birthday from the DB
                    dbDateFormatter.parse(it.birthday)?.let {
                        selectedBirthday?.setTime(it)
                    }
                } else {
                    // Pre populate birthday since we don't have it already
                    selectedBirthday?.setTime(Date())
                    // With no stored birthday, the default is today's month and day, 18 years
                    // earlier.
                    selectedBirthday?.add(Calendar.YEAR, -18)
                }
                // Display birthday
                selectedBirthday?.time?.let { requireView().findViewById<EditText>(R.id.birthday_input).setText(uiDateFormatter.format(it)) }
            }
        })

        // The text fields are read at the moment of the click, while the birthday comes from
        // selectedBirthday.
        requireView().findViewById<TextView>(R.id.send_card).onClick {

            val firstName = requireView().findViewById<EditText>(R.id.first_name_input).text.toString()
            val lastName = requireView().findViewById<EditText>(R.id.last_name_input).text.toString()
            val email = requireView().findViewById<EditText>(R.id.email_input).text.toString()
            saveProfile(firstName, lastName, email, selectedBirthday)
        }
        val layout = requireView().findViewById<ScrollView>(R.id.profile_form)
        handleKeyboardLayoutChange(arrayOf(requireView().findViewById(R.id.first_name_input), requireView().findViewById(R.id.last_name_input)), layout)
    }

    private fun saveProfile(firstName: String, lastName: String, email: String, birthday: Calendar?) {
        // The keyboard is closed before any check, so it closes even if validation fails or there
        // is no session token.
        requireView().findViewById<EditText>(R.id.email_input).closeKeyboard()

        // Without a session token the method does nothing further: no dialog and no request.
        currentSessionToken?.let {
            // Text that is only whitespace counts as blank and triggers the missing-fields dialog.
            if (firstName.isNotBlank() && lastName.isNotBlank() && email.isNotBlank() && birthday != null) {
                if (!email.isEmailValid()) {
                    showDialog(titleResourceId = R.string.signin_error_title, contentResourceId = R.string.invalid_email_address, positiveButtonResourceId = android.R.string.ok)
                } else {

                    // The US locale keeps month names in English whatever the device language, so
                    // 14 May 1990 becomes "14 May 1990".
                    val formattedBirthday = apiDateFormatter.format(birthday.time)


                    // This event is tracked before the request, so it is logged even when the save
                    // later fails.
                    trackEvent("Registration_updatedPersonalInformation", bundleOf("name" to firstName, "last name" to lastName, "birthday" to formattedBirthday))

                    val loading = requireView().findViewById<RelativeLayout>(R.id.loading)
                    loading.visibility = View.VISIBLE

                    bgThread?.post {
                        try {
                            // execute() is a blocking call, which is why it runs on bgThread. Here
                            // `it` is the session token from the outer let.
                            val res = api.saveProfileWithDeviceData(context, firstName, lastName, email, formattedBirthday, it, application?.currentPushToken).execute()
                            // Only exactly 200 counts as success; any other status, including
                            // other 2xx codes, goes to the error branch.
                            if (res.code() == 200) {
                                // The synchronous user read is allowed here because this runs off
                                // the main thread. The inner `it` shadows the token.
                                getMainDao()?.userSync?.let {
                                    it.first_name = firstName
                                    it.last_name = lastName
                                    it.email = email
                                    // The birthday is stored in the "yyyy-MM-dd" format so that
                                    // the observer's dbDateFormatter can parse it back.
                                    it.birthday = dbDateFormatter.format(birthday.time)
                                    getMainDao()?.upsertUser(it)
                                }
                                // Navigation and other UI changes are posted to the view's thread
                                // because this code runs on bgThread.
                                loading.post { sidebarNavigateUp(this@MyProfile) }
                            } else {
                                loading.post {
                                    loading.visibility = View.GONE
                                    showDialog(titleResourceId = R.string.signin_error_title, content = String.format("Unknown error: [%d]", res.code()), positiveButtonResourceId = android.R.string.ok)
                                }
                                // The raw server error body is logged from the background thread
                                // after the dialog has been queued.
                                activity?.let { logEvent(it, "update_user_data_failed", res.errorBody()?.string()) }
                            }
                        } catch (e: IOException) {
                            loading.post {
                                loading.visibility = View.GONE
                                showDialog(titleResourceId = R.string.signin_error_title, contentResourceId = R.string.my_profile_no_internet_content, positiveButtonResourceId = android.R.string.ok)
                            }
                        } catch (e: Exception) {
                            loading.post {
                                loading.visibility = View.GONE
                                // The exception message is placed into the base error string; if
                                // the exception has no message, null is passed in.
                                showDialog(titleResourceId = R.string.signin_error_title, content = getString(R.string.my_profile_error_base, e.message), positiveButtonResourceId = android.R.string.ok)
                            }
                            logExceptionEvent("update_user_data_failed", e)
                        }
                    }
                }
            } else {
                // Shown when any of the three text fields is blank.
                showDialog(titleResourceId = R.string.signin_missing_fields_title, contentResourceId = R.string.my_profile_error_mandatory_fields, positiveButtonResourceId = android.R.string.ok)
            }
        }
    }

    override fun getLayoutId() = R.layout.my_profile

    override fun getStatusBarType() = -1

}
