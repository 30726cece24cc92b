package galvetro.cardsnacks.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * The country codes are lower case ISO 3166 ("us"), or null when the device does not tell.
 */
fun getDeviceCountrySIM(context: Context): String? =
    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simCountryIso?.takeIf { it.isNotBlank() }?.toLowerCase(Locale.US)

fun getDeviceCountryNetwork(context: Context): String? =
    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkCountryIso?.takeIf { it.isNotBlank() }?.toLowerCase(Locale.US)

fun getDefaultLocale(context: Context): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0]
    else @Suppress("DEPRECATION") context.resources.configuration.locale
