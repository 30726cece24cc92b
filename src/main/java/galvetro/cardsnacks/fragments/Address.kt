/*
 * Collects the sender details for a card before it is sent: the sender name, whether the card is
 * an invitation, and when to send it. When the view is created, a user who is not signed in is
 * sent to sign-up. Otherwise the screen sets up observers on the user and card LiveData to fill
 * its fields, a date picker that changes the schedule, and a continue button. On continue, the
 * name is checked, then on the background thread the name, invite flag and schedule are written
 * onto the observed card and stored through the DAO, and navigation to contacts is posted back to
 * the UI thread. The sendRightNow flag and the selectedSendDate calendar are shared by the pending
 * reminder, the picker, the reset button and the continue handler.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.address.*
import kotlinx.android.synthetic.main.address.view.*

import galvetro.cardsnacks.R
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getPendingReminder
import galvetro.cardsnacks.controllers.CardViewModel
import galvetro.cardsnacks.controllers.CardViewModelFactory
import galvetro.cardsnacks.controllers.UserViewModel
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.User
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.DateTimePickerListener
import galvetro.cardsnacks.utils.enableDateTimePicker
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackEvent

import org.jetbrains.anko.textResource
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class Address: BaseFragment(), MainActivity.BackButtonAware {

    companion object {
        const val ARGS_CARD_ID = "card_id"
    }

    /**
     * Set only by the card observer, so it stays null until the LiveData emits. Continuing while
     * it is null saves nothing and navigates with a null id.
     */
    var card: Card? = null
    /**
     * The user's name as loaded, in the form "first last". The continue handler compares the
     * edited name against it to decide whether to log a name change.
     */
    var originalName: String? = null

    override fun getLayoutId(): Int = R.layout.address
    override fun getStatusBarType(): Int = 1

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }


    /**
     * Null only when the fragment has no arguments; a bundle that lacks the key gives 0.
     */
    private val cardId by lazy {
        arguments?.getInt(ARGS_CARD_ID)
    }

    /**
     * When cardId is null this is null too, so no card observer is set up and card never gets a
     * value.
     */
    private val cardViewModel by lazy {
        cardId?.let {
            ViewModelProviders.of(this, CardViewModelFactory(it))
                .get(CardViewModel::class.java)
        }
    }

    /**
     * Starts at the current time and is created once, so the picker, the reset button and the
     * continue handler all work on the same instance.
     */
    internal val selectedSendDate by lazy { Calendar.getInstance() }

    /**
     * While true, the saved card gets a null scheduled_for, whatever selectedSendDate holds.
     */
    var sendRightNow = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackEvent("SenderInfo_viewDidLoad")
        // Not signed in: go to sign up first, then come back here
        if(currentSessionToken == null) {
            navigate(R.id.action_address_to_signUp, bundleOf(
                "loadedFrom" to "CardEditor",
                "message" to context?.getString(R.string.signup_message_cardeditor),
                "pop_back_to" to R.id.address,
                "cancel_to" to R.id.cardEditor
            ))
        }else{
            setupAndroidUI(this, requireView().navbarBackground, requireView().statusbarBackground)

            // A pending reminder turns on scheduling. Only the hour is forced, so a reminder at
            // 08:30 becomes 12:30 on the same day.
            getPendingReminder()?.let {
                val calendar = Calendar.getInstance()
                calendar.time = it.reminder_date
                calendar.set(Calendar.HOUR_OF_DAY, 12)
                selectedSendDate.time = calendar.time
                sendRightNow = false
                requireView().when_input.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(calendar.time))
            }

            requireView().timezone.text = Calendar.getInstance().timeZone.displayName

            viewModel.userLiveData.observe(viewLifecycleOwner, Observer<User?> { user ->
                if(user != null) {
                    originalName = String.format("%s %s", user.first_name, user.last_name)
                    requireView().from_input.setText(originalName)
                }
            })


            // The invite switch, and its yes/no label, follow whether the card's category_slug is
            // exactly "invitations".
            cardViewModel?.cardLiveData?.observe(viewLifecycleOwner, Observer {
                card = it
                if(it?.category_slug == "invitations") {
                    requireView().is_invitation_input.isChecked = true
                    requireView().is_invitation_input.textResource = R.string.yes
                }else{
                    requireView().is_invitation_input.isChecked = false
                    requireView().is_invitation_input.textResource = R.string.no
                }
            })


            requireView().back.onClick {
                trackEvent("SenderInfo_ClickedBack")
                navigateUp()
            }

            requireView().confirm_address.onClick {
                trackEvent("SenderInfo_TappedContinue", bundleOf(
                    "senderName" to from_input?.text?.toString()?.trim(),
                    "scheduledDate" to selectedSendDate.time,
                    "senderInviteStatus" to if(is_invitation_input.isChecked) "InviteSwitchIsOn" else "InviteSwitchIsOff"
                ))

                // An empty or whitespace-only name shows the error dialog and stops there, with
                // nothing saved and no navigation.
                when {
                    from_input?.text?.toString()?.isBlank() == true -> showDialog(titleResourceId = R.string.error,
                        contentResourceId = R.string.address_error_content,
                        positiveButtonResourceId = android.R.string.ok
                    )

                    else -> bgThread?.post {
                        // Compared after trimming, so a name that differs from originalName only
                        // by surrounding spaces still counts as changed.
                        val newName = from_input?.text?.toString()?.trim()
                        if(newName != originalName) {
                            trackEvent("SenderInfo_ChangedName")
                        }
                        card?.custom_sender_name = newName
                        card?.is_invite = is_invitation_input?.isChecked
                        card?.scheduled_for = if(!sendRightNow)
                            selectedSendDate.time
                        else null

                        // The DAO write happens only when a card has loaded, but navigation below
                        // runs either way.
                        if(card != null) {
                            getMainDao()?.insertCard(card!!)
                        }
                        // Hops back from the background thread to the view's UI thread before
                        // navigating.
                        back?.post {
                            navigate(R.id.action_address_to_contacts, bundleOf(ARGS_CARD_ID to card?.id))
                        }
                    }
                }

            }


            requireView().when_input.enableDateTimePicker(
                selectedSendDate,
                Calendar.getInstance(),
                null,
                10,
                fm = childFragmentManager,
                listener = object : DateTimePickerListener {
                    // The picked fields are not read here; the handler only marks the send as
                    // scheduled and shows the reset control.
                    override fun onDateTimeSet(year: Int, month: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int) {
                        sendRightNow = false
                        trackEvent("SenderInfo_TappedSchedule")
                        requireView().reset_when.visibility = View.VISIBLE
                    }
                })

            // Starts hidden even when a pending reminder has already set a schedule.
            requireView().reset_when.visibility = View.GONE
            requireView().reset_when.onClick {
                // Puts the calendar back to now and restores the "right now" label, so continue
                // saves a null scheduled_for.
                selectedSendDate.time = Date()
                sendRightNow = true
                requireView().when_input.textResource = R.string.right_now
                requireView().reset_when.visibility = View.GONE
            }

            // Fires on every change, including the observer's programmatic setting of isChecked,
            // so those changes are logged too.
            requireView().is_invitation_input.onCheckedChange { buttonView, isChecked ->
                buttonView?.textResource = if(isChecked) R.string.yes else R.string.no
                if(isChecked) {
                    trackEvent("SenderInfo_turnedInviteSwitchOn")
                }else{
                    trackEvent("SenderInfo_turnedInviteSwitchOff")
                }
            }

        }
    }

    /**
     * Only logs the hardware back press and returns false.
     */
    override fun onBackPressed(): Boolean {
        trackEvent("SenderInfo_ClickedBack", bundleOf("isAndroidButton" to true))
        return false
    }
}
