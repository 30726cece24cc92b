/*
 * A push message that names a card by integer id, parsed from the raw data's details entry.
 */
package galvetro.cardsnacks.utils

class CardSnackPushMessageSpecificCard(
    badgeCount: Int?,
    notificationContent: String?,
    val cardId: Int?
): CardSnackPushMessage(badgeCount = badgeCount, notificationContent = notificationContent, notificationId = 474705) {
    companion object {
        fun build(badgeCount: Int?, notificationContent: String?, rawMessageData: Map<String, String>?): CardSnackPushMessageSpecificCard? {
            return if (rawMessageData != null) {
                // A details value that is not an integer, such as "12a", makes toInt throw, so
                // null is returned; a missing key still gives a message with a null cardId.
                try {
                    CardSnackPushMessageSpecificCard(
                        badgeCount = badgeCount,
                        notificationContent = notificationContent,
                        cardId = rawMessageData["details"]?.toInt()
                    )
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
