/*
 * Describes one category, and only category_slug is required while every other field defaults to
 * null.
 */
package galvetro.cardsnacks.model

data class Category(
    val category_slug: String,
    val category_name: String? = null,
    val icon_url: String? = null,
    val parent_category_names: String? = null,
    val tag: String? = null
)
