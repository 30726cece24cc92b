/*
 * Push message variant whose notification id is fixed at 474702.
 */
package galvetro.cardsnacks.utils

class CardSnackPushMessageNewGalvetro(badgeCount: Int?, message: String?): CardSnackPushMessage(badgeCount = badgeCount, notificationContent = message, notificationId = 474702)
