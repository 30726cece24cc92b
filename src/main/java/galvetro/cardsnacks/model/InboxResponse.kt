/*
 * Groups nullable received and scheduled Card lists with a nullable remaining count; none have
 * defaults.
 */
package galvetro.cardsnacks.model

data class InboxResponse(val mobigrams_remaining: Int?, val received: List<Card>?, val scheduled: List<Card>?)
