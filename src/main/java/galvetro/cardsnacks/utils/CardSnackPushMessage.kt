/*
 * Base holder for a push notification's badge count, text and id.
 */
package galvetro.cardsnacks.utils

open class CardSnackPushMessage(
    val badgeCount: Int?,
    val notificationContent: String?,
    val notificationId: Int,
)
