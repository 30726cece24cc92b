package galvetro.cardsnacks.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Patterns
import android.widget.EditText
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import galvetro.cardsnacks.R
import org.joda.time.DateTime
import java.text.DateFormat
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Number of remaining days to today
 */
fun Date.getRemainingDays(): Int {
    val diff = this.time - System.currentTimeMillis()
    // Rounds up, so any part of a day counts as a whole day: 1.2 days ahead gives 2, half a day
    // past gives 0.
    return ceil(diff.toDouble() / DateUtils.DAY_IN_MILLIS).toInt()
}

/**
 * Time ago format. (Just now/x Minitues ago/x hours ago/On (Date)...)
 * @param context The app.
 * @param textResId The resource id of the string to be used in time ago.
 * @return format string.
 */
fun Date.timeAgoFormat(context: Context, textResId: Int): String {
    val now = System.currentTimeMillis()
    // Delta is in seconds; a future date gives a negative delta and falls into "just now".
    val delta: Long = (now - this.time) / 1000

    return when {
        delta < 60 -> context.getString(R.string.just_now, context.getString(textResId))
        delta < 10 * 60 -> context.getString(
            R.string.minutes_ago,
            context.getString(textResId)
        )
        delta < 24 * 60 * 60 -> String.format(
            context.getString(R.string.less_than_a_day_ago),
            context.getString(textResId),
            SimpleDateFormat("hh:mm aaa", Locale.getDefault()).format(this)
        )
        delta < 7 * 24 * 60 * 60 -> context.getString(
            R.string.on_dow,
            context.getString(textResId),
            DateTime(this).dayOfWeek().getAsText(Locale.getDefault())
        )
        else -> String.format(
            context.getString(R.string.more_than_a_week_ago),
            context.getString(textResId),
            DateFormat.getDateInstance().format(this)
        )
    }
}

/**
 * Validate phone number format
 * @param region The two-letter country code.
 * @return true if the number is valid.
 */
fun String.isPhoneNumberValid(region: String): Boolean {
    val phoneUtil = PhoneNumberUtil.getInstance()

    return try {
        val phoneNumber = phoneUtil.parse(this, region)
        phoneUtil.isValidNumber(phoneNumber)
    } catch (ignored: NumberParseException) {
        false
    }
}

/**
 * Format the phone number according to PhoneNumberFormat.NATIONAL
 * @param regionCode The two-letter country code.
 * @return formatted phone number(string).
 */
fun String.formatPhoneNumber(regionCode: String? = null): String {
    val phoneUtil = PhoneNumberUtil.getInstance()

    return try {
        phoneUtil.format(
            phoneUtil.parse(
                this,
                regionCode
            ), PhoneNumberUtil.PhoneNumberFormat.NATIONAL
        )
    } catch (e: Exception) {
        // On any exception, including a null region with no leading "+", the input is returned
        // unchanged.
        this
    }
}

/**
 * @return country code.
 */
fun String.getCountryCode(): Int{
    val str = "US"
    val phoneUtil = PhoneNumberUtil.getInstance()
    // The "US" region only applies to numbers without a leading "+", which then get country code
    // 1. Parse errors are not caught here and reach callers of getRegionCode.
    val numberProto = phoneUtil.parse(this, str)
    return numberProto.countryCode
}

/**
 * @return the region code for this country calling code.
 */
fun Int.getRegionCode(): String {
    return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(this)
}

/**
 * @return the region code of this phone number.
 */
fun String.getRegionCode(): String {
    return this.getCountryCode().getRegionCode()
}

/**
 * Enables auto formatting of phone number while typing
 * @param regionCode The two-letter country code.
 * Required for correct formatting.
 */
fun EditText.enablePhoneAutoFormat(regionCode: String): TextWatcher {

    val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Detach first: setText below fires afterTextChanged again, so without this the
            // watcher would recurse without end. It is re-attached at the end.
            this@enablePhoneAutoFormat.removeTextChangedListener(this)

            this@enablePhoneAutoFormat
                .setText(this@enablePhoneAutoFormat.text.toString().formatPhoneNumber(regionCode))

            // setText moves the cursor, so it is put at the end; an edit in the middle of the
            // number jumps the cursor there.
            this@enablePhoneAutoFormat
                .setSelection(this@enablePhoneAutoFormat.text.length)

            this@enablePhoneAutoFormat.addTextChangedListener(this)
        }
    }

    this.addTextChangedListener(textWatcher)

    return textWatcher
}

/**
 * Checks if the current string is a valid email address
 */
fun String.isEmailValid(): Boolean {
    return when {
        this.isNotEmpty() -> Patterns.EMAIL_ADDRESS.matcher(this).matches()
        else -> false
    }
}

/**
 * format timer MS to mm:ss (hh:mm:ss when there are hours)
 * @return format string.
 */
fun Long.formatTimer(): String {
    // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05". Hours do not wrap
    // at 24.
    val stringBuilder = StringBuilder()
    val seconds = (this / 1000) % 60
    val minutes = if (this > 1000 * 60) (this / (1000 * 60)) % 60 else 0L
    val hours = if (this > 1000 * 60 * 60) (this / (1000 * 60 * 60)) else 0L

    if (hours > 0) {
        stringBuilder.append(String.format(Locale.getDefault(), "%02d:", hours))
    }
    stringBuilder.append(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds))

    return stringBuilder.toString()
}

/**
 * Creates an ISO 8601 time Date String.
 *
 * @return The ISO 8601 formatted time String e.g. 2011-01-31T15:28:03-0700
 */
fun Date.toISO8601(): String {
    // Locale.US keeps the digits ASCII on any device; "Z" writes the offset as -0700.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
    return simpleDateFormat.format(this)
}


fun String.stripDiacritics() = Normalizer.normalize(this, Normalizer.Form.NFD)
    .replace(Regex("\\p{Mn}+"), "")


/**
 * NFD puts the base letter first, so 'é' becomes 'e' followed by a combining mark, and [0] keeps
 * the 'e'.
 */
fun Char.stripDiacritics() = Normalizer.normalize(this.toString(), Normalizer.Form.NFD)[0]
