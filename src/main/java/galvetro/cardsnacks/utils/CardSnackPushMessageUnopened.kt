/*
 * A push message for an unopened card, carrying a person's name and a card URL split from the raw
 * data's details entry.
 */
package galvetro.cardsnacks.utils

class CardSnackPushMessageUnopened(
    badgeCount: Int?,
    notificationContent: String?,
    val personName: String?,
    val cardURL: String?
): CardSnackPushMessage(badgeCount = badgeCount, notificationContent = notificationContent, notificationId = 474703) {
    companion object {
        fun build(badgeCount: Int?, notificationContent: String?, rawMessageData: Map<String, String>?): CardSnackPushMessageUnopened? {
            return if (rawMessageData != null && !rawMessageData["details"].isNullOrBlank()) {
                // "details" holds "<personName>,<cardURL>"
                val parts = rawMessageData["details"]!!.split(",")
                // Only the first two comma-separated parts are used: "a,b,c" gives personName "a"
                // and cardURL "b", while a value with no comma splits into one part and yields
                // null.
                if (parts.size >= 2) {
                    CardSnackPushMessageUnopened(badgeCount = badgeCount, notificationContent = notificationContent, personName = parts[0], cardURL = parts[1])
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
