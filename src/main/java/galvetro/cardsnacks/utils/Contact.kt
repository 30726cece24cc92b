/*
 * Nullable contact record whose selected flag is the only mutable field.
 */
package galvetro.cardsnacks.utils

data class Contact(
    val id: Int? = null,
    val displayName: String? = null,
    val phoneOrEmail: String? = null,
    var selected: Boolean = false
)
