/*
 * Shows a full-screen subscription dialog where the user picks a monthly, six-month or yearly plan
 * and starts a Google Play purchase. onViewCreated wires the plan selectors and buttons, shows the
 * loading state and touches the lazy billingClient so that GooglePlayUtils gets built; its
 * onLoading(false) callback hides the spinner and fills the feature pager. Both continue buttons
 * go through subscribe, which needs a session token, queries the chosen SKU's details and launches
 * the billing flow. Back, taps on main_content and the selector's cancel go through predismiss,
 * which shows a monthly-only nag panel once unless oneMonthTapped is already set.
 */
package galvetro.cardsnacks.screens.becomeamember

import android.os.Bundle
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams

import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.application
import galvetro.cardsnacks.utils.GooglePlayUtils
import galvetro.cardsnacks.utils.getScreenSize
import galvetro.cardsnacks.utils.getStatusbarHeight
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.views.PageIndicator

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The listener is optional; every call to it is null-safe, so without one the dialog still
 * purchases and dismisses.
 */
class BecomeAMemberDialog(private val listener: Listener? = null) : DialogFragment() {
    /**
     * onSubscribed follows a finished purchase; onAuthenticationRequired is sent just before the
     * dialog closes because no session token exists.
     */
    interface Listener {
        fun onSubscribed()
        fun onAuthenticationRequired()
    }

    companion object {
        const val TAG = "BecomeAMember"
    }

    /**
     * Set by tapping the monthly selector or by the first predismiss; once true, predismiss closes
     * the dialog instead of showing the nag.
     */
    private var oneMonthTapped = false
    /**
     * SKU that the main continue button sends to subscribe; starts as monthly and is replaced by
     * each selector tap.
     */
    private var selectedSubscriptionSKU: String = "monthly_subscription"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.become_a_member_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("SubscriptionViewAppeared")

        // The dialog always opens on the plan selector with the nag panel hidden.
        requireView().findViewById<ConstraintLayout>(R.id.become_a_member_subscription_selector).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.become_a_member_nag).visibility = View.GONE

        //Prevent the dialogfragment from being canceled when hitting the back button
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // Acting only on ACTION_UP makes one back press call predismiss once, not once for
                // the down event and again for the up event.
                if (event.action == KeyEvent.ACTION_UP) {
                    predismiss()
                }
            }

            // Returning true consumes every key event, so the dialog's default back-press cancel
            // never runs.
            true
        }

        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        // Stretches main_content to the screen width and the screen height minus the status bar,
        // e.g. a 1080x2340 screen with a 63 px status bar gives 1080x2277; skipped when there is
        // no context or no screen size.
        context?.let { getScreenSize(it) }?.let { screenSize ->
            requireView().findViewById<ConstraintLayout>(R.id.main_content).run {
                layoutParams?.apply {
                    width = screenSize.x
                    height = screenSize.y - getStatusbarHeight(this@BecomeAMemberDialog)
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_content).onClick {
            predismiss()
        }

        // The empty handler consumes taps on this view so they are not handled as a tap that
        // closes the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.background).onClick { /* nothing */ }
        // Each selector sets the SKU and refreshes all three views so exactly one shows as
        // selected.
        requireView().findViewById<SubscriptionView>(R.id.one_month_selector).onClick {

            trackEvent("SubscriptionView_TappedPurchaseMonthly")

            selectedSubscriptionSKU = "monthly_subscription"

            requireView().findViewById<SubscriptionView>(R.id.one_month_selector).updateSelectedUI(true)
            requireView().findViewById<SubscriptionView>(R.id.six_months_selector).updateSelectedUI(false)
            requireView().findViewById<SubscriptionView>(R.id.year_selector).updateSelectedUI(false)

            // Only the monthly choice sets this, so a later dismissal skips the nag.
            oneMonthTapped = true
        }

        requireView().findViewById<SubscriptionView>(R.id.six_months_selector).onClick {

            trackEvent("SubscriptionView_TappedPurchaseSemiAnnualy")

            selectedSubscriptionSKU = "sixmonths_subscription"

            requireView().findViewById<SubscriptionView>(R.id.one_month_selector).updateSelectedUI(false)
            requireView().findViewById<SubscriptionView>(R.id.six_months_selector).updateSelectedUI(true)
            requireView().findViewById<SubscriptionView>(R.id.year_selector).updateSelectedUI(false)
        }

        requireView().findViewById<SubscriptionView>(R.id.year_selector).onClick {

            trackEvent("SubscriptionView_TappedPurchaseAnnualy")

            selectedSubscriptionSKU = "yearly_subscription"

            requireView().findViewById<SubscriptionView>(R.id.one_month_selector).updateSelectedUI(false)
            requireView().findViewById<SubscriptionView>(R.id.six_months_selector).updateSelectedUI(false)
            requireView().findViewById<SubscriptionView>(R.id.year_selector).updateSelectedUI(true)
        }

        requireView().findViewById<TextView>(R.id.cancel_button).onClick {
            trackEvent("SubscriptionView_TappedCancel")
            predismiss()
        }

        requireView().findViewById<TextView>(R.id.continue_button).onClick {

            // Any SKU other than the two listed, the yearly one included, is reported as
            // "Annually".
            val purchaseType = when (selectedSubscriptionSKU) {
                "monthly_subscription" -> "Monthly"
                "sixmonths_subscription" -> "SemiAnnually"
                else -> "Annually"
            }

            trackEvent("SubscriptionView_TappedContinue", bundleOf("Purchase_type" to purchaseType))
            subscribe(selectedSubscriptionSKU)
        }

        requireView().findViewById<TextView>(R.id.become_a_member_nag_continue).onClick {

            // The nag always buys the monthly plan, whatever was selected before.
            trackEvent("SubscriptionView_TappedContinue", bundleOf("Purchase_type" to "Monthly"))
            subscribe("monthly_subscription")
        }

        requireView().findViewById<TextView>(R.id.become_a_member_nag_cancel).onClick {

            trackEvent("SubscriptionView_TappedCancel")
            // Calls dismiss directly, so this cancel never shows the nag again.
            dismiss()
        }

        // The loading view stays until the billing helper reports onLoading(false); reading
        // isReady only forces the lazy billingClient to be created.
        setLoadingStatus(true)
        billingClient?.isReady
    }

    /**
     * Built on first access; null when the activity is not a MainActivity or the fragment has no
     * activity, in which case subscribe does nothing.
     */
    private val billingClient: BillingClient? by lazy {
        (activity as MainActivity?)?.let { activity ->
            GooglePlayUtils(activity, object : GooglePlayUtils.Listener {
                // The listener call is queued on the view's message queue and so runs after
                // dismiss has been started on this pass.
                override fun onPurchaseFinish() {
                    // Notify the listener on the next UI thread cycle
                    requireView().findViewById<ConstraintLayout>(R.id.become_a_member_subscription_selector).post {
                        listener?.onSubscribed()
                    }
                    dismiss()
                }

                override fun onLoading(loading: Boolean) {
                    setLoadingStatus(loading)

                    // Feature pages are filled only once loading ends, when the content becomes
                    // visible.
                    if (!loading) {
                        populateFeatures()
                    }
                }

                override fun onUnsupportedBilling() {
                    dismiss()
                }

                override fun onFatalError() {
                    dismiss()
                }
            }).buildBillingClient()
        }
    }

    /**
     * Builds two feature pages for the pager, initializes the indicator with that count at page 0,
     * and moves the indicator whenever the pager selects a page.
     */
    private fun populateFeatures() {

        val views = arrayListOf<View>(
                SubscriptionFeatureView(
                        requireContext(),
                        R.drawable.envelope,
                        context?.getString(R.string.unlimited_sending_title),
                        context?.getString(R.string.unlimited_sending_description)),

                SubscriptionFeatureView(
                        requireContext(),
                        R.drawable.ic_mic,
                        context?.getString(R.string.longer_voice_recording_title),
                        context?.getString(R.string.longer_voice_recording_description))
        )

        val adapter = PremiumFeaturesAdapter(views)
        requireView().findViewById<ViewPager>(R.id.premium_features_pager).apply {
            this.adapter = adapter
        }

        requireView().findViewById<PageIndicator>(R.id.premium_features_page_indicator).apply {
            initialize(views.size, 0)
        }

        requireView().findViewById<ViewPager>(R.id.premium_features_pager).apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) { }
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

                override fun onPageSelected(position: Int) {
                    requireView().findViewById<PageIndicator>(R.id.premium_features_page_indicator).apply {
                        selectPage(position)
                    }
                }
            })
        }
    }

    /**
     * Exactly one of the spinner and main_content is visible at a time.
     */
    private fun setLoadingStatus(loading: Boolean){

        if (loading) {
            requireView().findViewById<RelativeLayout>(R.id.loading)?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.main_content)?.visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.loading)?.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.main_content)?.visibility = View.VISIBLE
        }
    }

    private fun subscribe(sku: String) {

        // Without a session token no billing starts: the listener is asked to authenticate and the
        // dialog closes.
        if (application?.currentSessionToken == null) {
            listener?.onAuthenticationRequired()
            dismiss()
        } else {

            billingClient?.apply {
                // If the client is not ready yet, the tap has no effect.
                if (isReady) {

                    val skuList = listOf(sku)
                    val params = SkuDetailsParams
                            .newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(skuList)
                            .build()

                    // Only a single SKU is requested, so the first result is the plan wanted; an
                    // OK reply with no details shows a toast, and any non-OK reply gives no
                    // feedback.
                    querySkuDetailsAsync(params) { responseCode, skuDetailsList ->
                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {

                            if (skuDetailsList.isEmpty()) {
                                Toast.makeText(requireActivity(), R.string.google_play_error_skulist_empty, Toast.LENGTH_SHORT).show()
                            } else {
                                // Select one of the plan.
                                val skuDetails = skuDetailsList[0]
                                val billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                                activity?.apply {
                                    // The flow is launched on the fragment's activity and skipped
                                    // if the fragment is no longer attached.
                                    billingClient?.launchBillingFlow(this, billingParams)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The first call hides the selector with INVISIBLE, which keeps its layout space, and shows
     * the nag; setting oneMonthTapped makes the next call dismiss.
     */
    private fun predismiss() {

        if (oneMonthTapped) {
            dismiss()
        } else {
            oneMonthTapped = true
            requireView().findViewById<ConstraintLayout>(R.id.become_a_member_subscription_selector).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.become_a_member_nag).visibility = View.VISIBLE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs for every way the dialog closes, before the base class handles the dismissal.
        trackEvent("SubscriptionViewDisappeared")

        super.onDismiss(dialog)
    }
}
