/*
 * Immutable value describing one sticker; every field is nullable and defaults to null, so any
 * field left unset stays null.
 */
package galvetro.cardsnacks.model

import java.util.Date

data class Sticker(val created_at: Date? = null,
                   val id: Int? = null,
                   val image_url: String? = null,
                   val is_hidden: Boolean? = null,
                   val name: String? = null,
                   val order_rank: Int? = null,
                   val sticker_category_id: Int? = null,
                   val updated_at: Date? = null)
