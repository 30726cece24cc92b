/*
 * Holds a numeric state id, plus an optional string value and optional Bundle parameters.
 */
package galvetro.cardsnacks.model

import android.os.Bundle

data class AppState(
    val id: Int,
    val value: String? = null,
    val params: Bundle? = null,
)
