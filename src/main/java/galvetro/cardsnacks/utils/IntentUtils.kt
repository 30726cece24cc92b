/*
 * Builds platform intents for mail, SMS, web links and the store page and starts them. Calls made
 * from a plain Context add FLAG_ACTIVITY_NEW_TASK, because that Context may not be an Activity.
 * The Fragment overloads do nothing when the fragment has no context. The browser and store
 * helpers catch ActivityNotFoundException and fall back to a generic ACTION_VIEW through openURL.
 */
package galvetro.cardsnacks.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Hands mail, messages and links to the apps of the device.
 */
fun Context.sendEmail(address: String, chooserTitleResId: Int, subjectResId: Int, bodyResId: Int? = null, body: String? = null) {
    // ACTION_SENDTO with a bare "mailto:" URI limits the handlers to mail apps; the recipient
    // travels in EXTRA_EMAIL as a one-element array.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        putExtra(Intent.EXTRA_SUBJECT, getString(subjectResId))
        (body ?: bodyResId?.let { getString(it) })?.let { putExtra(Intent.EXTRA_TEXT, it) }
    }
    // The mail intent is wrapped in a chooser, so the tests find it under EXTRA_INTENT of an
    // ACTION_CHOOSER intent.
    startActivity(Intent.createChooser(intent, getString(chooserTitleResId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Returns null when the fragment is detached, otherwise Unit.
 */
fun Fragment.sendEmail(address: String, chooserTitleResId: Int, subjectResId: Int, bodyResId: Int? = null, body: String? = null) =
    context?.sendEmail(address, chooserTitleResId, subjectResId, bodyResId, body)

fun Fragment.sendSMS(phone: String, body: String) {
    // The number goes into the smsto: URI and the text into the "sms_body" extra.
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", body))
}

fun openURL(context: Context, url: String) {
    // NEW_TASK lets this run from an application or view context as well as from an activity.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun openURL(view: View, url: String) = openURL(view.context, url)

/**
 * Chrome when it is installed, otherwise any browser.
 */
fun openURLInChrome(fragment: Fragment, url: String) {
    val context = fragment.context ?: return
    // setPackage limits the intent to that one package; if it is not installed, startActivity
    // throws and the catch below opens the link with any handler.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.chrome")
    try {
        fragment.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        openURL(context, url)
    }
}

/**
 * The app's own page in the store app, or on the store's site when the store app is missing.
 */
fun openGooglePlay(context: Context?) {
    context ?: return
    try {
        // The market: scheme is handled by the store app; without one, the same details page opens
        // over https.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        openURL(context, "https://play.google.com/store/apps/details?id=${context.packageName}")
    }
}
