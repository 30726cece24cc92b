package galvetro.cardsnacks.utils

import android.graphics.Typeface

/**
 * A utility data class to attach a display name to a typeface
 */
data class NamedTypeface (val systemName: String, val displayName: String, val typeface: Typeface)
