/*
 * Holds one integer count, which has no default and must always be supplied.
 */
package galvetro.cardsnacks.model

data class CountResponse(val count: Int)
