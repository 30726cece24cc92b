/*
 * Wraps the AppsFlyer SDK singleton: one start-up call with a conversion listener, event tracking
 * from fragments, and setting the customer user id.
 */
package galvetro.cardsnacks.utils

import android.app.Application
import androidx.fragment.app.Fragment
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import galvetro.cardsnacks.R
import galvetro.cardsnacks.room.getSettingsDao

/**
 * Starts AppsFlyer; the install attribution it reports is kept in the settings, from where
 * UploadAppsFlyerDataWorker sends it to the backend.
 */
fun initAppsFlyer(application: Application) {
    // Only successful conversion data is acted on; the three other callbacks ignore what they
    // receive.
    val listener = object : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
            getSettingsDao().setAppsFlyerData(data)
        }
        override fun onConversionDataFail(error: String?) {}
        override fun onAppOpenAttribution(data: MutableMap<String, String>?) {}
        override fun onAttributionFailure(error: String?) {}
    }
    // init registers the dev key and the listener before startTracking begins reporting.
    AppsFlyerLib.getInstance().init(application.getString(R.string.appsflyer_dev_key), listener, application)
    AppsFlyerLib.getInstance().startTracking(application)
}

fun Fragment.trackAppsFlyerEvent(eventName: String, eventValues: Map<String, Any?>? = null) {
    // A detached fragment has no context, so the event is skipped without notice.
    context?.let { AppsFlyerLib.getInstance().trackEvent(it, eventName, eventValues) }
}

fun appsFlyerSetCustomerId(fragment: Fragment, customerId: String?) {
    // The id is set on the shared SDK instance for the whole app; the fragment argument is not
    // read.
    AppsFlyerLib.getInstance().setCustomerUserId(customerId)
}
