/*
 * Shared constants for app state: string status values, integer state ids and string parameter
 * keys.
 */
package galvetro.cardsnacks.model

object AppStateConstants {
    const val IDLE = "idle"
    const val LOADING = "loading"
    const val ERROR = "error"
    const val AUTHENTICATED = "authenticated"
    const val UNAUTHENTICATED = "unauthenticated"
    /**
     * These ids are Ints, like AppState.id. The numbering skips 8 and 9, so check existing values
     * before adding new ones.
     */
    const val CATEGORIES_WITH_CARDS = 0
    const val AUTHENTICATION = 1
    const val LOGOUT_INTENT = 2
    const val SMS_VERIFICATION_CODE_RECEIVED = 3
    const val MY_CARDS = 4
    const val SELFUSER = 5
    const val CONF_VARS_UPDATED = 6
    const val JUST_SENT_CARD = 7
    const val PAYMENT_DONE = 10
    const val INBOX = 11
    const val SENT = 12
    /**
     * The PARAMS_ constants are String keys, which fits AppState.params being a Bundle.
     */
    const val PARAMS_CARD_WEB_LINK = "card_web_link"
    const val PARAMS_ERROR_MESSAGE = "error_message"
    const val PARAMS_PHONE_OR_EMAIL = "phnoe_or_email"
}
