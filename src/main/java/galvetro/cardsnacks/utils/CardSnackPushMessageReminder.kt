/*
 * A push message with notification id 474706; unlike the category, card and unopened builders,
 * build needs no raw data and never returns null.
 */
package galvetro.cardsnacks.utils

class CardSnackPushMessageReminder(
    badgeCount: Int?,
    notificationContent: String?
): CardSnackPushMessage(badgeCount = badgeCount, notificationContent = notificationContent, notificationId = 474706) {
    companion object {
        fun build(badgeCount: Int?, notificationContent: String?): CardSnackPushMessageReminder {
            return CardSnackPushMessageReminder(badgeCount = badgeCount, notificationContent = notificationContent)
        }
    }
}
