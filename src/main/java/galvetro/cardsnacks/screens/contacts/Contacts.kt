/*
 * Lets the user pick who receives a card, from device phone or email contacts or from typed-in
 * addresses, and then starts the send. Contacts are loaded on bgThread once READ_CONTACTS is
 * granted and kept in phoneContacts and emailContacts. filterContacts picks one of those lists by
 * searchPhones, narrows it by the search text, and hands it to the adapter with letter header
 * rows. Chosen recipients are held twice: as pairs in selectedRecipients and as the selected flag
 * on each Contact. Every open dialog or list update re-syncs the two. Most methods read views
 * through requireView(), so they may run only while the fragment has a view.
 */
package galvetro.cardsnacks.screens.contacts

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.justadeveloper96.permissionhelper.PermissionHelper

import java.text.DateFormat

import kotlinx.android.synthetic.main.contacts.view.*

import galvetro.cardsnacks.R
import galvetro.cardsnacks.adapters.ContactsBaseAdapter
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.fragments.RecipientListDialog
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.User
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.screens.becomeamember.BecomeAMemberDialog
import galvetro.cardsnacks.utils.Contact
import galvetro.cardsnacks.utils.StickyHeaderDecoration
import galvetro.cardsnacks.utils.StickyHeaderInterface
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.enablePhoneAutoFormat
import galvetro.cardsnacks.utils.getRegionCode
import galvetro.cardsnacks.utils.isEmailValid
import galvetro.cardsnacks.utils.isPhoneNumberValid
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.stripDiacritics
import galvetro.cardsnacks.utils.toPx
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.views.SideIndexView
import galvetro.cardsnacks.bgThread

import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

/**
 * The adapter reports taps through ContactsBaseAdapter.Listener, which ends in onContactSelected.
 */
class Contacts : BaseFragment(), ContactsBaseAdapter.Listener {
    /**
     * Keeps the listener, observer and RecyclerView setup in onViewCreated to one run per fragment
     * instance.
     */
    private var initialized = false
    /**
     * The list the adapter currently shows, including header rows with id -1; row positions in the
     * adapter are indexes into this list.
     */
    internal var currentContactList: List<Contact>? = null
    /**
     * True when the phone list is shown, false for emails. It decides which list filterContacts
     * uses and which validation applies to taps and typed input.
     */
    internal var searchPhones = true
    /**
     * The full lists for each mode, filled by the contact loader. Filtered lists hold the same
     * Contact objects, so a selected flag set on one is seen in both.
     */
    internal var phoneContacts: List<Contact>? = null
    internal var emailContacts: List<Contact>? = null
    internal val selectedRecipients = ArrayList<Pair<String, String>>() //phone/email,name
    /**
     * Both formatters use the default locale; the time uses the SHORT style.
     */
    private val uiDateFormatter = DateFormat.getDateInstance()
    private val uiTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
    /**
     * Built on first use with the user's region code, or "US" while no user has been read yet. The
     * user observer later replaces the region code and redraws every row. Null when the fragment
     * has no context.
     */
    internal val adapter by lazy { context?.let { ContactsAdapter(it, this, user?.phone?.getRegionCode() ?: "US") } }
    /**
     * Null when the fragment was created without arguments.
     */
    internal val cardId by lazy { arguments?.getInt(ARGS_CARD_ID) }

    internal var user: User? = null
    internal var card: Card? = null

    /**
     * The grant callback loads contacts.
     */
    private val permissionHelper by lazy(ContactsPermissionHelper(this))

    /**
     * Lazy, so send() posts the same instance that onPause removes. It saves the card, uploads its
     * local media and posts it to the server.
     */
    internal val sendCardRunnable by lazy(SendCardRunnableProvider(this))

    /**
     * Validates the tapped contact's address for the current mode, flips its selected flag, and
     * updates both the row and selectedRecipients. An invalid address only shows a toast and
     * leaves the selection unchanged.
     */
    override fun onContactSelected(contact: Contact) {
        view?.contact_list?.closeKeyboard()

        if (searchPhones) {
            val phone = contact.phoneOrEmail
            val regionCode = user?.phone?.getRegionCode() ?: "US"
            if (phone == null || !phone.isPhoneNumberValid(regionCode)) {
                Toast.makeText(requireActivity(), R.string.invalid_phone_number, Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (!searchPhones) {
            val email = contact.phoneOrEmail
            if (email == null || !email.isEmailValid()) {
                Toast.makeText(requireActivity(), R.string.invalid_email_address, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // The flag is flipped only after validation, so a rejected contact never shows as
        // selected.
        contact.selected = !contact.selected

        // Redraws just this row; the index is looked up in the list the adapter is showing.
        val index = currentContactList?.indexOf(contact)
        if (index != null)
            adapter?.notifyItemChanged(index)

        if (contact.selected) {
            addRecipient(contact.phoneOrEmail, contact.displayName)
        } else {
            removeRecipient(contact.phoneOrEmail, contact.displayName)
        }

        // Needed for the removal path, because removeRecipient does not refresh the count view
        // itself.
        updateRecipientListUI()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Below API 23 the call returns before reaching the permission helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun getLayoutId() = R.layout.contacts

    override fun getStatusBarType() = 1

    /**
     * Reads phone and email contacts on bgThread (ContactsLoadContacts), which hands the result
     * back to the main thread through the view.
     */
    internal fun loadContacts() {
        // The spinner is turned on here, before the load is queued.
        requireView().loading_contacts.visibility = View.VISIBLE

        bgThread?.post(ContactsLoadContacts(this))
    }

    /**
     * Passes the side index one element per header row (id -1) in the current list. A list with no
     * headers therefore gives an empty index.
     */
    internal fun updateIndex() {
        requireView().contact_index.updateElements(
                currentContactList?.filter { contact -> contact.id == -1 }?.map { contact ->
                    ContactIndexElement(contact, this)
                }
        )
    }

    /**
     * Inserts a header Contact with id -1 and the lowercased first letter as its name wherever the
     * first letter changes. For example, "Ann", "amy", "Bob" gives header "a", Ann, amy, header
     * "b", Bob. The input has to be sorted by first letter; otherwise a letter gets a header each
     * time it comes back. Contacts with a blank name get no header and do not reset the letter. A
     * null input gives an empty list.
     */
    internal fun addLettersToContactList(contactList: List<Contact>?): List<Contact> {
        val newContactList = ArrayList<Contact>()
        var previousLetter: Char? = null

        contactList?.forEach { contact ->
            if (!contact.displayName.isNullOrBlank()) {
                val letter: Char = contact.displayName!![0].toLowerCase().stripDiacritics()
                if (previousLetter == null || letter != previousLetter) {
                    previousLetter = letter
                    val contactLetter = Contact(-1, previousLetter.toString(), null)
                    newContactList.add(contactLetter)
                }
            }
            newContactList.add(contact)
        }

        return newContactList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, not only the first, so the plan banner is filled from the
        // stored user before the live observer reports.
        bgThread?.post {
            val storedUser = getMainDao()?.userSync
            this.view?.post { storedUser?.let { updatePlanUI(it) } }
        }

        if (!initialized) {
            initialized = true

            // Asks for the contacts permission; the grant callback in ContactsPermissionHelper
            // starts loadContacts.
            permissionHelper.requestPermission(arrayOf(Manifest.permission.READ_CONTACTS), 4748)

            setupAndroidUI(this, requireView().navbarBackground, requireView().statusbarBackground)
            setupAndroidUI(this, null, requireView().onboarding_fake_status_bar)

            // The first-time onboarding overlay, shown once.
            bgThread?.post(ContactsOnboarding(this))

            requireView().back.onClick {
                navigateUp()
            }

            requireView().add.onClick {
                trackEvent("contacts_tappedAddCustomNumber")
                showAddCustomRecipientDialog()
            }

            requireView().search.textChangedListener(init = ContactsTextWatcher(this))

            // Each user update refreshes the banner and the SMS restriction. It also resets the
            // adapter's region code and redraws every row, so phone numbers are shown for the
            // user's region.
            getMainDao()?.getUserAsync()?.observe(viewLifecycleOwner, Observer { user ->
                if (user != null) {
                    this@Contacts.user = user
                    updatePlanUI(user)
                    updateRestrictionsUI(user)
                    this.adapter?.regionCode = user.phone?.getRegionCode() ?: "US"
                    this.adapter?.notifyDataSetChanged()
                }
            })

            requireView().contact_list.setHasFixedSize(true)
            requireView().contact_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().contact_list.adapter = adapter
            // The cast requires ContactsAdapter to implement StickyHeaderInterface.
            requireView().contact_list.addItemDecoration(StickyHeaderDecoration(adapter as StickyHeaderInterface))

            requireView().contact_index.listener = object : SideIndexView.Listener {
                override fun onIndexSelected(position: Int) {
                    (requireView().contact_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
            }

            requireView().recipient_count.onClick {
                trackEvent("contacts_tappedRedBottomView")
                openSelectedRecipientsDialog()
            }

            requireView().become_member.onClick {
                becomeAMember()
            }

            requireView().send.onClick {
                trackEvent("contacts_tappedContinue", bundleOf("amountOfRecipients" to selectedRecipients.size))
                // With no recipients, nothing is sent and an explanatory dialog is shown instead.
                if (selectedRecipients.isNotEmpty()) {
                    send()
                } else {
                    showDialog(titleResourceId = R.string.heads_up, contentResourceId = R.string.no_recipients_for_sending, positiveButtonResourceId = android.R.string.ok)
                }
            }
        }

        // Drives the phone/email switcher. A tap toggles the mode, a fling to the right (positive
        // velocityX) selects emails, and any other fling selects phones. It is rebuilt on every
        // view creation, outside the one-time block.
        val listener = object : GestureDetector.OnGestureListener {

            override fun onShowPress(e: MotionEvent?) {

            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                togglePhoneEmail()
                return true
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (velocityX > 0) {
                    selectEmails()
                } else {
                    selectPhoneNumbers()
                }
                return true
            }

            // Returning false leaves scrolls unhandled, so only taps and flings change the mode.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(event: MotionEvent?) {

            }
        }

        val gestureDetector = GestureDetectorCompat(context, listener)

        requireView().phone_email_switcher.setOnTouchListener(ContactsSwitcherTouchListener(gestureDetector))
    }

    override fun onResume() {
        super.onResume()

        // The card is reread on every resume, so the scheduling text and the post-payment send
        // follow the latest stored card.
        loadCard()
    }

    private fun loadCard() {
        // Reads the card on bgThread and updates the UI; after a payment (AppState 10) it sends.
        bgThread?.post(ContactsLoadCard(this))
    }

    internal fun updateSchedulingUI() {
        // The button reads "schedule" and the date/time line is shown only when the card has a
        // scheduled time; otherwise the line is hidden.
        if (card?.scheduled_for != null) {
            requireView().send.setText(R.string.schedule_card)
            requireView().scheduling_info.visibility = View.VISIBLE
            requireView().scheduling_info.text = String.format(getString(R.string.scheduled_for), uiDateFormatter.format(card?.scheduled_for), uiTimeFormatter.format(card?.scheduled_for))
        } else {
            requireView().scheduling_info.visibility = View.GONE
            requireView().send.setText(R.string.send_card_now)
        }
    }

    /**
     * The dialog returns an edited recipient list. That list replaces selectedRecipients, and the
     * selected flags on every known contact are matched to it by both address and name, the same
     * pair addRecipient stores. Only shown rows whose flag changed are redrawn. A typed-in
     * recipient stores its address as its name, so it matches no contact.
     */
    private fun openSelectedRecipientsDialog() {
        val recipientListDialog = RecipientListDialog(selectedRecipients, object : RecipientListDialog.Listener {
            override fun onRecipientListUpdated(recipientList: List<Pair<String, String>>) {
                selectedRecipients.clear()
                selectedRecipients.addAll(recipientList)
                updateRecipientListUI()

                currentContactList?.forEachIndexed { index, contact ->
                    val selected = recipientList.any { it.first == contact.phoneOrEmail && it.second == contact.displayName }
                    if (contact.selected != selected) {
                        contact.selected = selected
                        adapter?.notifyItemChanged(index)
                    }
                }

                // Contacts that are not shown are updated without notifying the adapter. Their
                // flag matters when filterContacts shows them again.
                phoneContacts?.forEach {
                    val selected = recipientList.any { pair -> pair.first == it.phoneOrEmail && pair.second == it.displayName }
                    if (it.selected != selected) {
                        it.selected = selected

                    }
                }

                emailContacts?.forEach {
                    val selected = recipientList.any { pair -> pair.first == it.phoneOrEmail && pair.second == it.displayName }
                    if (it.selected != selected) {
                        it.selected = selected
                    }
                }
            }
        })
        recipientListDialog.show(childFragmentManager, "RecipientList")
    }

    private fun togglePhoneEmail() {
        if (searchPhones) {
            selectEmails()
        } else {
            selectPhoneNumbers()
        }
    }

    private fun selectEmails() {
        // Slides the indicator right by its width plus its start margin; for example, width 100 px
        // with an 8 px margin gives a target of 108 px. A margin counts only if the layout params
        // are MarginLayoutParams.
        val animator = ValueAnimator.ofFloat(
                requireView().phone_email_indicator.translationX,
                requireView().phone_email_indicator.width +
                        (if (requireView().phone_email_indicator.layoutParams is ViewGroup.MarginLayoutParams) {
                            MarginLayoutParamsCompat.getMarginStart(requireView().phone_email_indicator.layoutParams as ViewGroup.MarginLayoutParams)
                        } else {
                            0
                        }).toFloat()
        )

        animator.addUpdateListener { valueAnimator ->
            requireView().phone_email_indicator.translationX = valueAnimator.animatedValue as Float
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            // The mode changes and the list is refiltered only when the slide ends. During the
            // animation, searchPhones still holds the old mode.
            override fun onAnimationEnd(p0: Animator?) {
                searchPhones = false

                filterContacts()
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })

        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    private fun selectPhoneNumbers() {
        // Slides the indicator back to 0, its phone position; the mode switches at the end of the
        // animation, as in selectEmails.
        val animator = ValueAnimator.ofFloat(requireView().phone_email_indicator.translationX, 0f)

        animator.addUpdateListener { valueAnimator ->
            requireView().phone_email_indicator.translationX = valueAnimator.animatedValue as Float
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {
                searchPhones = true

                filterContacts()
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })

        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Runs the send checks on bgThread (SendRunnable). They show the cancellable overlay and queue
     * the submit runnable on the same thread.
     */
    internal fun send() {
        bgThread?.post(SendRunnable(this))
    }

    override fun onPause() {
        super.onPause()
        // Only a submit still waiting in the queue is dropped; one already running on bgThread is
        // not stopped.
        bgThread?.removeCallbacks(sendCardRunnable)
    }

    internal fun trackDelivery(success: Boolean, card: Card, recipientsCount: Int, errorMessage: String? = null) {
        val key = if (success) "cardSnackSent" else "cardSnackFailedDelivery"
        // A non-blank gift_card_name on the card wins; otherwise the name of the selected gift
        // card is used, which may be null.
        val giftCardName = if (card.gift_card_name?.isNotBlank() == true) card.gift_card_name else card.selectedGiftCard?.name
        trackEvent(
                key, bundleOf(
                "coverType" to card.cover_visual_type,
                "messageType" to card.message_visual_type,
                "AudioType" to card.audio_source,
                "amountOfRecipients" to recipientsCount,
                "gift Card" to giftCardName,
                "errorMessage" to errorMessage
        ))
    }

    /**
     * With a card limit, the banner shows the cohort's copy with the count appended directly:
     * "Cards left: " and 3 give "Cards left: 3". A blank copy falls back to the free-cards string.
     * With no limit (null), the text is left as it was.
     */
    internal fun updatePlanUI(user: User) {
        val text = user.user_cohort?.recipient_screen_banner_copy
        val remaining = solveRemainingCards(user)

        if (remaining != null) {
            if (text?.isNotBlank() == true) {
                requireView().remaining_cards.text = "$text$remaining"
            } else {
                requireView().remaining_cards.text = getString(R.string.free_cards_remaining, remaining)
            }
        }

        requireView().plan_container.visibility = if (shouldShowBecomeAMemberDialog(user)) View.VISIBLE else View.GONE
    }

    internal fun shouldShowBecomeAMemberDialog(user: User?): Boolean {
        // With no cohort the banner is allowed by default. It is hidden when the card already has
        // a gift card transaction or amount, or when the user has no card limit. A null card
        // counts as having neither.
        val shouldSeeBadge = user?.user_cohort?.should_show_recipient_screen_banner ?: true
        val remainingCards = solveRemainingCards(user)

        return shouldSeeBadge && card?.gift_card_transaction_id == null && card?.selectedGiftCardAmount == null && remainingCards != null
    }

    internal fun updateRestrictionsUI(user: User) {
        // The switcher is shown only when should_see_sms is true. Otherwise it is hidden and the
        // mode is forced to emails, including when restrictions is null.
        if (user.restrictions?.should_see_sms == true) {
            requireView().phone_email_switcher.visibility = View.VISIBLE
        } else {
            requireView().phone_email_switcher.visibility = View.GONE
            selectEmails()
        }
    }

    // Returns null when the user has no card limit
    private fun solveRemainingCards(user: User?) = if (user?.is_subscribed == true || user?.is_super_subscribed == true) {

        // Subscribed or super-subscribed users have no limit.
        null

    } else if ((user?.user_cohort?.number_of_batches_remaining_for_current_cycle?.toLowerCase() == "unlimited")
            && (user?.user_cohort?.number_of_cards_allowed_per_cycle?.toLowerCase() == "unlimited")
            && (user?.user_cohort?.number_of_cards_remaining_for_current_cycle?.toLowerCase() == "unlimited")) {

        // All three cohort values must read "unlimited", ignoring case; one numeric value sends
        // the user to the counting branch.
        null

    } else {

        // Missing values count as 0. A value that is not a number makes toInt throw
        // NumberFormatException, which is caught and gives 0. For example, "unlimited" cards with
        // batches "2" gives 0.
        try {
            val perCycle = user?.user_cohort?.number_of_cards_remaining_for_current_cycle?.toInt() ?: 0
            val batches = user?.user_cohort?.number_of_batches_remaining_for_current_cycle?.toInt() ?: 0

            // Remaining cards count only while batches remain: cards "5" with batches "2" gives 5,
            // but with batches "0" gives 0.
            if (batches > 0) {
                perCycle
            } else {
                0
            }
        } catch (ex: Exception) {
            0
        }
    }

    internal fun becomeAMember() {
        val becomeAMemberDialog = BecomeAMemberDialog()
        becomeAMemberDialog.show(childFragmentManager, "BecomeAMember")
    }

    internal fun filterContacts() {
        // Blank search text shows the whole list for the mode unchanged. Otherwise header rows are
        // removed, contacts are matched case-insensitively on name and then on address, and
        // headers are rebuilt from the result. For example, "an" matches "Ann" by name, and "55"
        // matches a contact whose number contains 55.
        val query = requireView().search.text.toString().toLowerCase()

        if (query.isNotBlank()) {
            val list = if (searchPhones) phoneContacts else emailContacts
            val filteredList = list?.filter {
                it.id != -1
            }?.filter {
                var result = true
                if (result)
                    result = it.displayName?.contains(query, true) == true
                if (!result)
                    result = it.phoneOrEmail?.contains(query, true) == true
                result
            }

            currentContactList = addLettersToContactList(filteredList)
            adapter?.submitList(currentContactList)
        } else {
            currentContactList = if (searchPhones) phoneContacts else emailContacts
            adapter?.submitList(currentContactList)
        }

        // The side index is rebuilt from whichever list was just submitted.
        updateIndex()
    }

    private fun showAddCustomRecipientDialog() {
        // Returns before building the dialog when the fragment is not attached to a context.
        if (context == null) return

        val heading = if (searchPhones) R.string.add_recipient_phone else R.string.add_recipient_email
        val regionCode = user?.phone?.getRegionCode() ?: "US"
        // Only the phone dialog gets the message, which includes the region code the number is
        // validated against.
        val message = if (searchPhones) String.format(getString(R.string.any_mobile_from), regionCode) else null

        val input = EditText(context)

        if (searchPhones) {
            input.inputType = InputType.TYPE_CLASS_PHONE
            input.enablePhoneAutoFormat(regionCode)
        } else {
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // On Add, the trimmed input is validated for the current mode and stored with its address
        // as its name. dismiss is called only for valid input; invalid input shows a toast.
        showDialog(null, heading, null, message, input, R.string.add,
                DialogInterface.OnClickListener { dialog, which ->

                    val number = input.text.toString().trim()

                    if (searchPhones) {
                        if (number.isPhoneNumberValid(regionCode)) {
                            addRecipient(number)
                            dialog.dismiss()
                        } else {
                            Toast.makeText(requireActivity(), R.string.invalid_phone_number, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        if (number.isEmailValid()) {
                            addRecipient(number)
                            dialog.dismiss()
                        } else {
                            Toast.makeText(requireActivity(), R.string.invalid_email_address, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, false, android.R.string.cancel)

        // The styling comes after showDialog because the FrameLayout.LayoutParams cast needs the
        // params the input receives when placed in the dialog; a newly created EditText has none.
        val dp12 = 12f.toPx(resources)
        val dp8 = 8f.toPx(resources)

        input.setPadding(dp12, dp8, dp12, dp8)
        (input.layoutParams as FrameLayout.LayoutParams).setMargins(dp12, 0, dp12, 0)
        context?.let {
            input.setHintTextColor(ContextCompat.getColor(it, R.color.grayB2))
            input.typeface = ResourcesCompat.getFont(it, R.font.avenir_next_ltpro_demi)
        }
        input.textSize = 16f
        input.textColorResource = R.color.gray4A
        input.setBackgroundResource(R.drawable.bg_input)
    }

    /**
     * A null address is ignored, and a missing name becomes the address. There is no check for an
     * existing pair, so adding the same address twice stores two entries.
     */
    private fun addRecipient(phoneOrEmail: String?, name: String? = null) {
        if (phoneOrEmail != null) {
            selectedRecipients.add(Pair(phoneOrEmail, name ?: phoneOrEmail))
            updateRecipientListUI()
        }
    }

    /**
     * A null address is ignored; a null name matches the address, as in addRecipient. Only the
     * first matching pair is removed, and the caller refreshes the UI.
     */
    private fun removeRecipient(phoneOrEmail: String?, name: String? = null) {
        if (phoneOrEmail != null) {
            val item = selectedRecipients.firstOrNull { it.first == phoneOrEmail && it.second == (name ?: phoneOrEmail) }
            if (item != null) {
                selectedRecipients.remove(item)
            }
        }
    }

    private fun updateRecipientListUI() {
        // The count view is hidden at zero. Otherwise it shows the plural form for the count, for
        // example the singular text for 1 and the plural text for 3.
        val textView = requireView().findViewById<TextView>(R.id.recipient_count)
        if (selectedRecipients.size > 0) {
            textView.visibility = View.VISIBLE
            textView.text = String.format(resources.getQuantityText(R.plurals.recipients, selectedRecipients.size).toString(), selectedRecipients.size)
        } else {
            textView.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The argument key that cardId reads; without it, cardId is null.
         */
        const val ARGS_CARD_ID = "card_id"
    }
}
