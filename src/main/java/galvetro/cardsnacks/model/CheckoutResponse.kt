/*
 * Holds a checkout result made up only of an integer gift_card_transaction_id.
 */
package galvetro.cardsnacks.model

data class CheckoutResponse (
    val gift_card_transaction_id : Int
    )
