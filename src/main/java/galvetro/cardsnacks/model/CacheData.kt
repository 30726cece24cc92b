/*
 * Pairs a required name with a required Long time value.
 */
package galvetro.cardsnacks.model

data class CacheData(
    val name: String,
    val time: Long
)
