/*
 * Connects the activity to Google Play Billing, reacts to each purchase result, and registers
 * accepted purchases with the app's backend. buildBillingClient creates the client and sends every
 * purchase response code to a toast, analytics events or a listener callback. It then starts the
 * service connection, whose state is reported through onLoading and onUnsupportedBilling. An OK or
 * already owned purchase is sent to the backend on the application's bgThread. On success the
 * returned user is upserted, the pending purchase in settings is cleared and onPurchaseFinish runs
 * on the main thread; on failure the purchase is saved as pending and a retry dialog appears.
 */
package galvetro.cardsnacks.utils

import android.widget.Toast
import androidx.core.os.bundleOf
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao

/**
 * The activity supplies toasts, strings, analytics, dialogs and email. Listener is optional, and
 * every callback on it is skipped when it is null.
 */
@Suppress("MemberVisibilityCanBePrivate")
class GooglePlayUtils(val mainActivity: MainActivity, val listener: Listener? = null) {
    
    companion object {
        /**
         * Event name for backend registration failures, kept apart from EV_GPLAY_ERROR, which
         * covers errors reported by Google Play itself.
         */
        private const val EV_API_ERROR = "account_upgrade_error"
        private const val EV_GPLAY_ERROR = "SubscriptionView_SubscriptionPurchaseError"
        /**
         * Bundle key under which every error event carries its message text.
         */
        private const val KEY_ERROR = "error"
    }
    
    /**
     * Formats "[code]: message". A null result gives code -1 and falls back to defaultMessage,
     * then to "unknown". Example: a null result with default "ERROR" gives "[-1]: ERROR".
     */
    private fun getErrorMessageFromResult(result: BillingResult?, defaultMessage: String? = null): String {
        return "[${result?.responseCode ?: "-1"}]: ${result?.debugMessage ?: defaultMessage ?: "unknown"}"
    }
    
    /**
     * Purchase results reach only the listener set here. The connection started at the end is
     * asynchronous, so setup success or failure arrives later through onLoading or
     * onUnsupportedBilling.
     */
    fun buildBillingClient(): BillingClient {
        val billingClient = BillingClient.newBuilder(mainActivity)
            .setListener { billingResult: BillingResult, purchases: MutableList<Purchase>? ->
                when (billingResult.responseCode) {
                    // Shows the generic unsupported text but logs the detailed code and message.
                    // Unlike a failed setup, it does not call onUnsupportedBilling.
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        val debugMessage = getErrorMessageFromResult(billingResult, "BILLING_UNAVAILABLE")
                        Toast.makeText(mainActivity, R.string.billing_unsupported, Toast.LENGTH_SHORT).show()
                        mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                        mainActivity.logEvent("upgrade_account_failed", debugMessage)
                    }
                    // Cancellation is only tracked, with no toast and no error event.
                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        mainActivity.trackEvent("SubscriptionView_SubscriptionPurchaseCanceled")
                    }
                    BillingClient.BillingResponseCode.OK,
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        // An already owned item is registered on the backend like a new purchase.
                        if (purchases != null && purchases.isNotEmpty()) {
                            // Only the first purchase in the list is registered; any other
                            // purchases in the same update are not sent.
                            registerPurchaseOnBackend(purchases.first())
                        } else {
                            // An OK or already owned result with a null or empty list leaves
                            // nothing to register, so it is reported and treated as fatal.
                            Toast.makeText(mainActivity, R.string.google_play_empty_purchases_errors, Toast.LENGTH_SHORT).show()
                            val err = mainActivity.getString(R.string.google_play_empty_purchases_errors)
                            mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to err))
                            mainActivity.logEvent("upgrade_account_failed", err)
                            listener?.onFatalError()
                        }
                    }
                    // The toast shows the formatted code and message rather than a translated
                    // string; the same holds for ERROR, ITEM_NOT_OWNED and DEVELOPER_ERROR.
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                        val debugMessage = getErrorMessageFromResult(billingResult, "ITEM_UNAVAILABLE")
                        Toast.makeText(mainActivity, debugMessage, Toast.LENGTH_SHORT).show()
                        mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                        mainActivity.logEvent("upgrade_account_failed", debugMessage)
                    }
                    // Connection problems only show a toast; nothing is tracked and the listener
                    // is not told.
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                        Toast.makeText(mainActivity, R.string.google_play_connection_problem, Toast.LENGTH_SHORT).show()
                    }
                    // Apart from an empty purchase list, this is the only purchase result that
                    // calls onFatalError.
                    BillingClient.BillingResponseCode.ERROR -> {
                        val debugMessage = getErrorMessageFromResult(billingResult, "ERROR")
                        Toast.makeText(mainActivity, debugMessage, Toast.LENGTH_SHORT).show()
                        mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                        mainActivity.logEvent("upgrade_account_failed", debugMessage)
                        listener?.onFatalError()
                    }
                    // Shows the same user text as BILLING_UNAVAILABLE, while the event keeps the
                    // actual code.
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                        val debugMessage = getErrorMessageFromResult(billingResult, "FEATURE_NOT_SUPPORTED")
                        Toast.makeText(mainActivity, R.string.billing_unsupported, Toast.LENGTH_SHORT).show()
                        mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                        mainActivity.logEvent("upgrade_account_failed", debugMessage)
                    }
                    BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                        val debugMessage = getErrorMessageFromResult(billingResult, "ITEM_NOT_OWNED")
                        Toast.makeText(mainActivity, debugMessage, Toast.LENGTH_SHORT).show()
                        mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                        mainActivity.logEvent("upgrade_account_failed", debugMessage)
                    }
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                        val debugMessage = getErrorMessageFromResult(billingResult, "DEVELOPER_ERROR")
                        Toast.makeText(mainActivity, debugMessage, Toast.LENGTH_SHORT).show()
                        mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                        mainActivity.logEvent("upgrade_account_failed", debugMessage)
                    }
                }
            }
            .enablePendingPurchases()
            .build()
        // Each call to buildBillingClient opens a new connection, and its results come back later
        // through this listener.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Reports loading as true; nothing in this class reconnects the client afterwards.
                listener?.onLoading(true)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                // A null result counts as a setup failure, just like any code other than OK.
                if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener?.onLoading(false)
                } else {
                    val debugMessage = getErrorMessageFromResult(billingResult, mainActivity.getString(R.string.billing_unsupported))
                    Toast.makeText(mainActivity, R.string.billing_unsupported, Toast.LENGTH_SHORT).show()
                    mainActivity.trackEvent(EV_GPLAY_ERROR, bundleOf(KEY_ERROR to debugMessage))
                    mainActivity.logEvent("upgrade_account_failed", debugMessage)
                    listener?.onUnsupportedBilling()
                }
            }

        })
        return billingClient
    }

    /**
     * Posts the upgrade call to the application's bgThread, where execute() blocks until the reply
     * arrives. Nothing is sent when the application or bgThread is null, or when there is no
     * session token. A non-2xx code or any exception goes to handleRegisterPurchaseOnBackendError,
     * which saves the purchase as pending and offers a retry.
     */
    private fun registerPurchaseOnBackend(purchase: Purchase) {
        val app = mainActivity.applicationContext as CardSnacksApplication?
        app?.bgThread?.post {
            val apiToken = app.currentSessionToken
            if (apiToken != null) {
                try {
                    val response = app.api.upgradeAccount(apiToken, purchase.purchaseToken, purchase.sku, purchase.orderId).execute()
                    // Any code from 200 to 299 counts as success, even with no body. For example,
                    // 204 leaves the stored user unchanged but still finishes the purchase and
                    // clears the pending record.
                    if (response.code() in 200..299) {
                        response.body()?.let {
                            val dao = getMainDao()
                            dao.upsertUser(it)
                        }
                        Toast.makeText(mainActivity, R.string.successfully_subscribed, Toast.LENGTH_SHORT).show()
                        mainActivity.runOnUiThread { this.listener?.onPurchaseFinish() }
                        getSettingsDao().clearPendingPurchase()
                    } else {
                        handleRegisterPurchaseOnBackendError(purchase, "[${response.code()}]: ${response.errorBody()?.string()}")
                    }
                } catch (ex: Exception) {
                    handleRegisterPurchaseOnBackendError(purchase, ex.message.toString())
                }
            }
        }
    }

    /**
     * Makes the same backend call as the private overload, but from plain strings and without a
     * success toast. Failures are only tracked and logged: the pending purchase is neither saved
     * nor cleared, and no dialog appears.
     */
    fun registerPurchaseOnBackend(purchaseToken: String, sku: String, orderId: String) {
        val app = mainActivity.applicationContext as CardSnacksApplication?
        app?.bgThread?.post {
            val apiToken = app.currentSessionToken
            if (apiToken != null) {
                try {
                    val response = app.api.upgradeAccount(apiToken, purchaseToken, sku, orderId).execute()
                    if (response.code() in 200..299) {
                        response.body()?.let {
                            val dao = getMainDao()
                            dao.upsertUser(it)
                        }
                        mainActivity.runOnUiThread { this.listener?.onPurchaseFinish() }
                        getSettingsDao().clearPendingPurchase()
                    } else {
                        // The error body can only be read once.
                        val errorBody = response.errorBody()?.string()
                        mainActivity.trackEvent(EV_API_ERROR, bundleOf(KEY_ERROR to "[${response.code()}]: $errorBody"))
                        mainActivity.logEvent("upgrade_account_failed", errorBody)
                    }
                } catch (ex: Exception) {
                    mainActivity.trackEvent(EV_API_ERROR, bundleOf(KEY_ERROR to ex.message.toString()))
                    // The exception object itself is logged here, while the tracked event keeps
                    // only its message.
                    logExceptionEvent(mainActivity, "upgrade_account_failed", ex)
                }
            }
        }
    }

    /**
     * Runs on bgThread after a failed registration. The purchase is saved as pending first, so its
     * token, SKU and order id stay stored whatever the user picks in the dialog.
     */
    private fun handleRegisterPurchaseOnBackendError(purchase: Purchase, error: String) {
        val app = mainActivity.applicationContext as CardSnacksApplication?
        getSettingsDao().setPendingPurchase(purchase.purchaseToken, purchase.sku, purchase.orderId)
        mainActivity.trackEvent(EV_API_ERROR, bundleOf(KEY_ERROR to error))
        mainActivity.logEvent("upgrade_account_failed", error)
        // "Try again" repeats the whole backend registration with the same purchase. The contact
        // option composes an email and then raises a fatal error. Called on bgThread, so the
        // dialog is shown from the main thread.
        mainActivity.runOnUiThread { mainActivity.showDialog(
            contentResourceId = R.string.google_play_purchase_complete_api_error,
            positiveButtonResourceId = R.string.try_again,
            positiveButtonCallback = { _, _ ->
                registerPurchaseOnBackend(purchase)
            },
            negativeButtonResourceId = R.string.google_play_purchase_complete_api_error_contact,
            negativeButtonCallback = { _, _ ->
                app?.bgThread?.post {
                    // The user is read synchronously, which is why this runs on bgThread. The
                    // user's phone, possibly null, and the error text fill the body template.
                    val currUser = getMainDao().userSync
                    val body: String = mainActivity.getString(R.string.google_play_purchase_complete_api_error_prompt_body)
                            .format(currUser?.phone, error)
                    mainActivity.sendEmail("info@app.example",
                        R.string.google_play_purchase_complete_api_error_prompt_email,
                        R.string.google_play_purchase_complete_api_error_prompt_subject, null, body)
                    // onFatalError fires right after the email is requested, whether or not the
                    // user actually sends it.
                    mainActivity.runOnUiThread { listener?.onFatalError() }
                }
            }) }
    }

    /**
     * Callbacks fall into three groups: loading and billing support come from the connection,
     * fatal errors come from purchase and backend failures, and completion follows backend
     * acceptance.
     */
    interface Listener {
        /** Called with true when the billing service disconnects and with false once billing setup succeeds */
        fun onLoading(loading: Boolean)

        /**
         * Called when billing setup fails and the parent should disable the billing feature of the app.
         */
        fun onUnsupportedBilling()

        /**
         * Called when there is a fatal error making the parent prevented from performing any operation on the application further
         */
        fun onFatalError()

        /**
         * Called when the parent should perform the finalization of the purchase process, after the backend
         * accepted the account upgrade.
         */
        fun onPurchaseFinish()
    }
}
