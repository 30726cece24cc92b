/*
 * Wraps a card list, and last_updated defaults to current Unix epoch seconds when constructed.
 */
package galvetro.cardsnacks.model

import java.util.Date

data class CardListResponse(
    val last_updated: Long? = Date().time / 1000,
    val cards_count: Int? = 0,
    val cards: List<Card>
)
