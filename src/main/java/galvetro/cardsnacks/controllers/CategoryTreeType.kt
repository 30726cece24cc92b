/*
 * Kinds of category tree rows: a category, a parent header, or the clear-selection button.
 */
package galvetro.cardsnacks.controllers

enum class CategoryTreeType {
    CATEGORY,
    PARENT,
    CLEAR_BUTTON
}
