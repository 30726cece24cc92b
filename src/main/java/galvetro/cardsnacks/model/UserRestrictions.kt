/*
 * Holds three feature-visibility flags, each false unless set explicitly.
 */
package galvetro.cardsnacks.model

data class UserRestrictions (

        val should_see_gift_cards: Boolean = false,
        val should_see_songclip:Boolean = false,
        val should_see_sms:Boolean = false
) {
}
