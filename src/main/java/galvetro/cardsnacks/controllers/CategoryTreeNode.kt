/*
 * One row of the category tree; selected marks the currently chosen category.
 */
package galvetro.cardsnacks.controllers

import galvetro.cardsnacks.model.Category

data class CategoryTreeNode(
        val type: CategoryTreeType = CategoryTreeType.CATEGORY,
        val category: Category,
        val selected: Boolean = false
)
