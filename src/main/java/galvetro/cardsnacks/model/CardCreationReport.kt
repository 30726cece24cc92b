/*
 * Holds the rejected recipient strings and two delivered-card counts from creating cards.
 */
package galvetro.cardsnacks.model

import java.util.ArrayList

data class CardCreationReport(
    val bad_recipients: ArrayList<String>,
    val number_of_cards_delivered_count: Int,
    val number_of_cards_delivered_total: Int
)
