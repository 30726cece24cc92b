/*
 * List item that is either the search header or one Tenor result.
 */
package galvetro.cardsnacks.screens.websearch

import galvetro.cardsnacks.tenor.TenorResult

data class ResultOrHeader (var isHeader: Boolean = false, var result: TenorResult? = null)
