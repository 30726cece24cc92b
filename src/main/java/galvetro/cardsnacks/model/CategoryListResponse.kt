/*
 * Lists categories and parent names, both empty by default, and updated_at defaults to
 * construction-time epoch seconds.
 */
package galvetro.cardsnacks.model

import java.util.Date

data class CategoryListResponse(
    val updated_at: Long? = Date().time / 1000,
    val categories: List<Category> = listOf(),
    val parent_category_names: List<String> = listOf()
)
