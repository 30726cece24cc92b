/*
 * Holds one user's account, profile, card-quota and subscription data; equals, hashCode and copy
 * cover every constructor property, and only id is required.
 */
package galvetro.cardsnacks.model

data class User(
    val id: Int,
    val uuid: String? = null,
    val session_token: String? = null,
    var birthday: String? = null,
    var email: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    val number_of_cards_allowed_per_cycle: String = "3",
    val number_of_cards_remaining_for_current_cycle: String = "3",
    val number_of_cards_sent_in_current_cycle: Int = 0,
    val number_of_paid_cards_available: Int = 0,
    val phone: String? = null,
    val push_enabled: Boolean = true,
    val user_cohort: UserCohort? = null,
    val is_subscribed: Boolean = false,
    val cards_allowed_offset: Int = 0,
    val is_super_subscribed: Boolean = false,
    val super_subscription_expires_at: String? = null,
    val restrictions: UserRestrictions? = null
)
