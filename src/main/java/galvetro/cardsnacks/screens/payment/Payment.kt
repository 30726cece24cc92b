/*
 * Shows the checkout for one gift card sent to a number of recipients, and takes payment through
 * the Braintree Drop-in UI. The card and config variables arrive from the view model's LiveData,
 * and each arrival redraws the price breakdown. Tapping select payment fetches a client token on
 * the background thread, with retries, and then launches Drop-in. Its result comes back in
 * onActivityResult, which hands the nonce and method name to processPayment. processPayment
 * recomputes the same figures, posts the checkout call, saves the card with its transaction id
 * locally, and reports payment done to the app state.
 */
package galvetro.cardsnacks.screens.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.beust.klaxon.Klaxon
import com.braintreepayments.api.dropin.DropInActivity
import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.dropin.DropInResult
import kotlinx.android.synthetic.main.payment.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.controllers.PaymentViewModel
import galvetro.cardsnacks.controllers.PaymentViewModelFactory
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.ConfigVariables
import galvetro.cardsnacks.model.PromoCode
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.endTimedEvent
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.sendEmail
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.startTimedEvent
import galvetro.cardsnacks.utils.trackAppsFlyerEvent
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick
import retrofit2.Response

class Payment : BaseFragment() {
    companion object {
        const val ARGS_CARD_ID = "cardId"
        const val ARGS_RECIPIENT_COUNT = "recipientCount"
        /**
         * Ties the launch in openBrainTreeDropInUI to the branch in onActivityResult; results with
         * any other request code only hide the spinner there.
         */
        private const val BRAINTREE_REQUEST_CODE = 6549
    }

    override fun getLayoutId() = R.layout.payment
    override fun getStatusBarType(): Int =
            1

    /**
     * Set by openPaymentInterface; once it is non-null, later taps skip the fetch and open Drop-in
     * with this value.
     */
    private var braintreeToken: String? = null
    /**
     * Set by the LiveData observers; updateUI draws nothing until both this and configVars are
     * non-null.
     */
    private var card: Card? = null
    private var configVars: ConfigVariables? = null

    /**
     * Null only when the fragment has no arguments bundle; a bundle without the key gives 0,
     * because Bundle.getInt defaults to 0.
     */
    private val cardId: Int? by lazy { arguments?.getInt(ARGS_CARD_ID) }
    /**
     * Falls back to 0 recipients, which makes the subtotal 0.
     */
    private val recipientCount: Int by lazy { arguments?.getInt(ARGS_RECIPIENT_COUNT) ?: 0 }

    /**
     * Built only when cardId is non-null, with the factory keyed by that id; otherwise every
     * viewModel?. call is skipped and no card or config values ever arrive.
     */
    private val viewModel: PaymentViewModel? by lazy {
        cardId?.let {
            ViewModelProviders.of(this, PaymentViewModelFactory(it)).get(PaymentViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackEvent("CP_ViewDidLoad")

        setupAndroidUI(this, requireView().navbarBackground, requireView().statusbarBackground)

        // Both observers call updateUI, which waits for both values, so the order in which they
        // arrive does not matter.
        viewModel?.cardLiveData?.observe(viewLifecycleOwner, Observer { card ->
            this.card = card
            updateUI()
        })

        viewModel?.configVarsLiveData?.observe(viewLifecycleOwner, Observer { configVars ->
            this.configVars = configVars
            updateUI()
        })

        requireView().back.onClick { navigateUp() }
        requireView().promo_code.onClick {
            addPromoCode()
        }
        requireView().select_payment.onClick {
            trackEvent("CP_TappedSelectPayment")
            openPaymentInterface()
        }
    }

    /**
     * Runs on bgThread because execute() blocks on the network. If neither a Braintree token nor a
     * session token exists, nothing happens: no spinner and no dialog.
     */
    private fun openPaymentInterface() {
        bgThread?.post {
            try {
                if (braintreeToken == null) {
                    currentSessionToken?.let { token ->
                        requireView().loading?.post { requireView().loading?.visibility = View.VISIBLE }
                        var response: Response<String>? = null
                        // Up to three attempts to get a usable token
                        var attempts = 0
                        // Stops at the first non-blank body or after the third call. For example,
                        // blank, blank, then a token gives three attempts and a set token; three
                        // blanks leave the loop with attempts = 3 and the token still blank.
                        do {
                            response = api.getBrainTreeToken(token).execute()

                            braintreeToken = response.body()
                            attempts++
                        } while (braintreeToken.isNullOrBlank() && attempts < 3)

                        // Posting to the loading view moves the dialog or the Drop-in launch onto
                        // the main thread; response here is the last attempt's.
                        requireView().loading?.post {
                            if (braintreeToken.isNullOrBlank()) {
                                showDialog(contentResourceId = R.string.braintree_token_error,
                                        positiveButtonResourceId = R.string.contact_us,
                                        negativeButtonResourceId = R.string.cancel,
                                        positiveButtonCallback = DialogInterface.OnClickListener { _, _ ->
                                            sendEmail("support@giftapp.example", R.string.braintree_error_email_subject, R.string.braintree_error_email_subject)
                                        })
                                requireView().loading?.visibility = View.GONE

                                // Logs the error body of the final attempt only.
                                response?.let { tokenResponse ->
                                    activity?.let {
                                        it.logEvent("get_braintree_token_failed", tokenResponse.errorBody()?.string())
                                    }
                                }
                            } else {
                                logEvent("got_braintree_token")
                                openBrainTreeDropInUI()
                            }
                        }
                    }
                } else {
                    openBrainTreeDropInUI()
                }
            } catch (ex: Exception) {
                // Catches failures from the network call or the view lookups on the background
                // thread, and moves the UI work back to the main thread.
                requireView().loading?.post {
                    requireView().loading?.visibility = View.GONE
                    showDialog(content = getString(R.string.braintree_error, ex.message))
                }
                logExceptionEvent("get_braintree_token_failed", ex)
            }
        }
    }

    private fun openBrainTreeDropInUI() {
        // Ended in onActivityResult whatever the result code, including a cancel.
        startTimedEvent("CP_paymentProcessStarted")
        val dropInRequest = DropInRequest()
                .clientToken(braintreeToken)

        // Drop-in runs as a separate activity; its outcome comes back through onActivityResult
        // with BRAINTREE_REQUEST_CODE.
        startActivityForResult(dropInRequest.getIntent(context), BRAINTREE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The spinner is hidden before the request code is checked, so this happens for every
        // result.
        requireView().loading.visibility = View.GONE
        if (requestCode == BRAINTREE_REQUEST_CODE) {
            endTimedEvent("CP_paymentProcessStarted")

            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Payment goes ahead only when both the nonce and the payment type's canonical
                    // name are non-blank.
                    val result: DropInResult = data?.getParcelableExtra<DropInResult>(DropInResult.EXTRA_DROP_IN_RESULT) as DropInResult
                    val nonceFromTheClient = result.paymentMethodNonce?.nonce
                    val paymentMethod = result.paymentMethodType?.canonicalName

                    if (!nonceFromTheClient.isNullOrBlank() && !paymentMethod.isNullOrBlank()) {
                        processPayment(nonceFromTheClient, paymentMethod)
                    } else {
                        showDialog(content = getString(R.string.braintree_error, getString(R.string.braintree_no_nonce_or_method)))
                    }
                }
                // Nothing more to do here; the spinner is already hidden and the timed event
                // ended.
                Activity.RESULT_CANCELED -> {
                    // the user canceled
                }
                else -> {
                    // Any other result code is treated as an error, and the error extra is cast to
                    // Exception.
                    val error: Exception = data?.getSerializableExtra(DropInActivity.EXTRA_ERROR) as Exception
                    showDialog(content = getString(R.string.braintree_error, error.message))
                }
            }
        }
    }

    /**
     * The figures are computed on the main thread; only the network call and the database write
     * run on bgThread.
     */
    private fun processPayment(nonce: String, paymentMethod: String) {
        requireView().loading.visibility = View.VISIBLE
        // A missing fee gives 0, and a fee string that toFloat cannot parse throws
        // NumberFormatException, which is caught and also gives 0.
        val processingFee = try {
            configVars?.CSTransactionFee?.toFloat() ?: 0f
        } catch (ex: Exception) {
            0f
        }
        val amount = card?.selectedGiftCardAmount ?: 0f
        // Example: amount 25 with 3 recipients gives a subtotal of 75; with a fee of 2.5 and a 10
        // percent promo the discount is 7.75, so the total is 69.75.
        val subtotal = amount * recipientCount

        val discount = calculateDiscount(subtotal, processingFee, viewModel?.appliedPromo)

        // The total is only used for analytics; the server receives the amount, fee, discount and
        // count separately.
        val total = subtotal + processingFee - discount

        trackEvent("CP_tappedPay", bundleOf("Amount" to total, "PaymentType" to paymentMethod))
        // Requires both a session token and a selected gift card; if either is missing, nothing is
        // sent and no dialog appears.
        currentSessionToken?.let { token ->
            card?.selectedGiftCard?.let { giftCard ->
                bgThread?.post {
                    try {
                        trackAppsFlyerEvent("af_initiated_checkout")
                        logEvent("gift_purchase_attempt", Klaxon().toJsonString(mapOf(
                                "giftCardId" to giftCard.gift_card_id,
                                "amountPerGiftCard" to amount,
                                "processingFeeAmount" to processingFee,
                                "promoDiscountAmount" to discount,
                                "nonce" to nonce,
                                "paymentMethod" to paymentMethod,
                                "numberOfGifrCards" to recipientCount)))
                        val response = api.checkoutGiftCard(
                                token,
                                giftCard.gift_card_id,
                                amount,
                                processingFee,
                                discount,
                                nonce,
                                paymentMethod,
                                recipientCount).execute()

                        // Only 201 counts as success; every other status, including other 2xx
                        // codes, goes to the error branch.
                        if (response.code() == 201) {
                            val purchaseValues = HashMap<String, Any>()
                            giftCard.name?.let { purchaseValues["af_content_id"] = it }
                            purchaseValues["af_revenue"] = total
                            purchaseValues["af_currency"] = "USD"
                            purchaseValues["af_quantity"] = recipientCount
                            trackAppsFlyerEvent("af_purchase", purchaseValues)
                            // The let runs even when the body or id is null; null is treated as 0,
                            // which leads to the transaction-id error dialog.
                            response.body()?.gift_card_transaction_id.let { id ->
                                if ((id ?: 0) > 0) {
                                    card?.gift_card_transaction_id = id ?: 0

                                    // The card is written to the local database on the background
                                    // thread, before the UI navigates away.
                                    card?.let { card ->
                                        getMainDao()?.insertCard(card)

                                        requireView().loading.post {
                                            requireView().loading.visibility = View.GONE
                                            navigateUp()
                                            // The PAYMENT_DONE state is posted after navigateUp,
                                            // so observers of the app state learn that checkout
                                            // finished.
                                            getAppState()?.postValue(AppState(AppStateConstants.PAYMENT_DONE))
                                        }
                                    }
                                } else {
                                    requireView().loading.post {
                                        requireView().loading.visibility = View.GONE
                                        showDialog(content = getString(R.string.braintree_error, getString(R.string.checkout_error_transaction_id, id)))
                                    }
                                }
                            }
                        } else {
                            // For a non-201 status, the code is tracked, shown in a dialog, and
                            // logged together with the error body.
                            response.code().let { code ->
                                trackCheckoutError(code.toString())

                                requireView().loading.post {
                                    requireView().loading.visibility = View.GONE
                                    showDialog(content = getString(R.string.braintree_error, code.toString()))
                                }

                                activity?.let {
                                    it.logEvent("send_payment_failed", response.errorBody()?.string())
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        trackCheckoutError(ex.message ?: "Unknown exception")

                        // view? rather than requireView, so the dialog is skipped when the
                        // fragment no longer has a view.
                        view?.loading?.post {
                            view?.loading?.visibility = View.GONE
                            showDialog(content = getString(R.string.braintree_error, ex.message))
                        }
                        logExceptionEvent("send_payment_failed", ex)
                    }
                }
            }
        }
    }

    private fun trackCheckoutError(error: String) {
        // Every checkout failure, whether a bad status or an exception, is reported under this one
        // event name, with the error text.
        trackEvent("CP_TransactionError_cardDeclined", bundleOf("error" to error))
    }

    private fun addPromoCode() {
        AddPromoCodeDialog(object : AddPromoCodeDialog.Listener {
            override fun onPromoApplied(promo: PromoCode) {
                // The promo is kept on the view model, so it outlives configuration changes, and
                // both updateUI and processPayment read it from there.
                viewModel?.appliedPromo = promo
                updateUI()
            }
        }).show(parentFragmentManager, "AddPromoCodeDialog")
    }

    /**
     * dollar_amount subtracts a fixed sum. percentage takes that percent of subtotal plus fee, so
     * 10 with 75 + 2.5 gives 7.75. A null or unknown type gives 0.
     */
    private fun calculateDiscount(subtotal: Float, processingFee: Float, appliedPromo: PromoCode?): Float {
        return when (appliedPromo?.discount_type) {
            "dollar_amount" -> appliedPromo?.discount_amount ?: 0f
            "percentage" -> (appliedPromo?.discount_amount ?: 0f) / 100 * (subtotal + processingFee)
            else -> 0f
        }
    }

    /**
     * Does nothing until both card and configVars are set, and then computes the same figures as
     * processPayment.
     */
    private fun updateUI() {
        card?.let { card ->
            configVars?.let { configVars ->
                val amount = card.selectedGiftCardAmount ?: 0f
                val intAmount = amount.toInt()

                val processingFee = try {
                    configVars.CSTransactionFee?.toFloat() ?: 0f
                } catch (ex: Exception) {
                    0f
                }

                val subtotal = amount * recipientCount
                val discount = calculateDiscount(subtotal, processingFee, viewModel?.appliedPromo)
                val total = subtotal + processingFee - discount

                // Whole amounts drop the decimals: 25.0 shows as "25", while 25.5 stays "25.5".
                val amountWithoutDecimals = if (amount.compareTo(intAmount) == 0) {
                    intAmount.toString()
                } else {
                    amount.toString()
                }
                // The plural form follows recipientCount. The format arguments are the amount
                // text, the card name (empty if none), and the count.
                requireView().payment_description.text =
                        String.format(resources.getQuantityText(R.plurals.payment_description,
                                recipientCount).toString(), amountWithoutDecimals, card.selectedGiftCard?.name ?: "", recipientCount)
                requireView().subtotal_value.text = String.format("$ %.2f",
                        subtotal)

                requireView().processing_fee_value.text = String.format("$ %.2f",
                        processingFee)

                // With no discount, the row is made INVISIBLE rather than GONE, so the layout
                // keeps its space.
                if (discount > 0) {
                    requireView().discount_label.visibility = View.VISIBLE
                    requireView().discount_value.visibility = View.VISIBLE
                    requireView().discount_value.text = String.format("($ %.2f)",
                            discount)
                } else {
                    requireView().discount_label.visibility = View.INVISIBLE
                    requireView().discount_value.visibility = View.INVISIBLE
                }

                requireView().total_value.text = String.format("$ %.2f",
                        total)
            }
        }
    }
}
