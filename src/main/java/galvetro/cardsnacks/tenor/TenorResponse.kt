/*
 * Holds one page of results of any type T, with a nullable next value.
 */
package galvetro.cardsnacks.tenor

data class TenorResponse<T>(
    val results: List<T>,
    val next: String?
)
