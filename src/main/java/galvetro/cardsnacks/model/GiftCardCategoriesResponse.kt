/*
 * Wraps a nullable list of categories, so callers must handle a null list.
 */
package galvetro.cardsnacks.model

data class GiftCardCategoriesResponse(val gift_card_categories: List<GiftCardCategory>?)
