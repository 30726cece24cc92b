/*
 * Holds one user's card-sending quota values and the copy shown on quota-related screens. Every
 * field has a default, so an instance can be built with no arguments and only the differing values
 * passed by name.
 */
package galvetro.cardsnacks.model

/**
 * Most counters are Strings, not Ints, so a caller must parse them, for example "3".toInt(),
 * before doing arithmetic. Only max_cards_per_batch is numeric, with a default of 100.
 */
data class UserCohort (

        val become_premium_screen_copy : String = "Free users can only send 3 cards per month. If you'd like to be able to send an unlimited number of cards, please upgrade your account",
        val contacts_onboard_screen_copy : String = "You can send 3 card each month absolutely for free.\n" +
                "\n" +
                "Become a Member and send unlimited cards!",
        val max_cards_per_batch : Int = 100,
        val number_of_batches_remaining_for_current_cycle : String = "3",
        val number_of_cards_allowed_per_cycle : String = "0",
        val number_of_cards_remaining_for_current_cycle : String = "0",
        val number_of_cards_sent_in_current_cycle : String = "0",
        val number_of_paid_cards_available : String = "0",
        val recipient_screen_banner_copy : String = "Free Cards Remaining This Month:",
        val send_more_cards_screen_copy : String = "" ,
        val should_allow_individual_purchases : Boolean = false,
        val should_show_recipient_screen_banner : Boolean = true,
        val type_of_counter_recipient_screen : String = "card"

        ) {
}
