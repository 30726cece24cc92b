/*
 * The plain push message variant, with notification id fixed at 474700.
 */
package galvetro.cardsnacks.utils

class CardSnackPushMessageDefault(badgeCount: Int?, message: String?) :CardSnackPushMessage(badgeCount = badgeCount, notificationContent = message, notificationId = 474700)
