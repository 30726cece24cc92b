/*
 * Describes one gift card, with every field defaulted so an instance can be built with no
 * arguments.
 */
package galvetro.cardsnacks.model

/**
 * Defaults: gift_card_id is -1, rank and both prices are 0, and every other field is null.
 */
data class GiftCard(
  val card_image_url: String? = null,
  val categories: String? = null,
  val disclaimer: String? = null,
  val gift_card_id: Int = -1,
  val name: String? = null,
  val rank: Int = 0,
  val denomination_type: GiftTypeDenominationType? = null,
  val denominations: List<Float>? = null,
  val egifter_id: String? = null,
  val giftbit_brand_code: String? = null,
  val long_description: String? = null,
  val max_price: Float = 0.0f,
  val min_price: Float = 0.0f,
  val short_description: String? = null,
  val source: String? = null,
  val terms: String? = null,
  val tags: String? = null
)
