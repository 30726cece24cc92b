package galvetro.cardsnacks.utils

/**
 * Carries only badge count and text, with notificationId fixed at 474707.
 */
class CardSnackPushMessageUnopenedMultiple(badgeCount: Int?, message: String?): CardSnackPushMessage(
    badgeCount = badgeCount,
    notificationContent = message,
    notificationId = 474707
)
