/*
 * Serializable category metadata; every field is optional, and contains_premium defaults to false.
 */
package galvetro.cardsnacks.model

import java.io.Serializable

data class AudioCategory(
    val category_name: String? = null,
    val category_slug: String? = null,
    val contains_premium: Boolean? = false,
    val rank: Int? = null,
    val icon_url: String? = null,
):Serializable{

}
