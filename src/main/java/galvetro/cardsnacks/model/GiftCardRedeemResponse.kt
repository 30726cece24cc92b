/*
 * Carries a single nullable shortlink string, which defaults to null.
 */
package galvetro.cardsnacks.model

data class GiftCardRedeemResponse(val gift_card_shortlink: String? = null)
