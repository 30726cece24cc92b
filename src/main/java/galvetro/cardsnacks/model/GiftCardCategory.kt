/*
 * Describes one category by name and icon URL, both nullable and null by default.
 */
package galvetro.cardsnacks.model

data class GiftCardCategory(
  val name: String? = null,
  val icon_url: String? = null
)
