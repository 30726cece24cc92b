/*
 * Immutable value with a nullable count and nullable Card lists for sent and scheduled items.
 */
package galvetro.cardsnacks.model

data class SentResponse(val mobigrams_remaining: Int?,
						val sent: List<Card>?,
						val scheduled: List<Card>?)
