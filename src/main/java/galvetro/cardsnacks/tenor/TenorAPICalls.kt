/*
 * Retrofit declaration of Tenor's trending and search GET endpoints, which resolve against the
 * base URL given at build time. Each call returns an unexecuted Call.
 */
package galvetro.cardsnacks.tenor

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TenorAPICalls {
	/**
	 * Retrofit leaves a query parameter out when its value is null, so the defaults add nothing to
	 * the URL.
	 */
	@GET("trending")
	fun trending(
		@Query(KEY) key: String,
		@Query(SEARCH_FILTER) searchFilter: String? = null,
		@Query(POS) pos: String? = null
	): Call<TenorResponse<TenorResult>>

	@GET("search")
	fun search(
		@Query(KEY) key: String,
		@Query(Q) q: String,
		@Query(SEARCH_FILTER) searchFilter: String? = null,
		@Query(POS) pos: String? = null
	): Call<TenorResponse<TenorResult>>

	//### QUERY PARAMS
	companion object {
		private const val KEY = "key"
		private const val Q = "q"
		private const val SEARCH_FILTER = "searchfilter"
		private const val POS = "pos"
	}

}
