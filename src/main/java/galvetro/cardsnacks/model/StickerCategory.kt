/*
 * Immutable value describing one sticker category; every field is nullable and defaults to null,
 * except is_hidden, which defaults to false.
 */
package galvetro.cardsnacks.model

import java.util.Date

data class StickerCategory(val icon_url: String? = null,
                           val id: Int? = null,
                           val is_hidden: Boolean? = false,
                           val name: String? = null,
                           val order_rank: Int? = null,
                           val updated_at: Date? = null,
                           val created_at: Date? = null)
