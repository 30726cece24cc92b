/*
 * A push message that also carries a category, which its builder reads from the raw data's details
 * entry.
 */
package galvetro.cardsnacks.utils

class CardSnackPushMessageCategory(
    badgeCount: Int?,
    notificationContent: String?,
    val category: String?
): CardSnackPushMessage(badgeCount = badgeCount, notificationContent = notificationContent, notificationId = 474704) {
    companion object {
        fun build(badgeCount: Int?, notificationContent: String?, rawMessageData: Map<String, String>?): CardSnackPushMessageCategory? {
            // Without raw data no message is built; a missing details key only leaves category
            // null.
            return if (rawMessageData != null) {
                CardSnackPushMessageCategory(badgeCount = badgeCount, notificationContent = notificationContent, category = rawMessageData["details"])
            } else {
                null
            }
        }
    }
}
