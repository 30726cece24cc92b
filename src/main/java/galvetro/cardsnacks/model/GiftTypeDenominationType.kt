/*
 * Gives the two cases for a gift card's denomination_type field.
 */
package galvetro.cardsnacks.model

enum class GiftTypeDenominationType {
  Fixed,
  Variable
}
