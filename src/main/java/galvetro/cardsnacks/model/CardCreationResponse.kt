/*
 * Bundles one Card with its CardCreationReport and a User in a single response.
 */
package galvetro.cardsnacks.model

data class CardCreationResponse(val card: Card,
                                val report: CardCreationReport,
                                val user: User)
