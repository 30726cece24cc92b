/*
 * Describes a promo code; every field is nullable and defaults to null.
 */
package galvetro.cardsnacks.model

data class PromoCode(val description: String? = null, val discount_amount: Float? = null, val discount_type: String? = null, val id: Int? = null, val name: String? = null)
