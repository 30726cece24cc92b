/*
 * Builds the list of fonts a user can pick and resolves a saved font key back to a Typeface.
 * loadFonts puts five platform typefaces first, then every font resource in R.font that loads,
 * found through reflection, each with a key, a display label and the Typeface.
 * getTypefaceInResourcesByName accepts the same keys: the five platform constants or an R.font
 * field name.
 */
package galvetro.cardsnacks.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import galvetro.cardsnacks.R

const val ANDROID_DEFAULT_FONT_NAME = "default"
const val ANDROID_DEFAULTBOLD_FONT_NAME = "default-bold"
const val ANDROID_MONOSPACE_FONT_NAME = "monospace"
const val ANDROID_SANSSERIF_FONT_NAME = "sans-serif"
const val ANDROID_SERIF_FONT_NAME = "serif"

/**
 * Resource fonts follow the platform five in the order getFields returns them, which Java does not
 * specify. Their key stays the field name and their label is title-cased, for example
 * open_sans_bold becomes "Open Sans Bold". A font that ResourcesCompat cannot load is left out.
 */
fun loadFonts(context: Context): ArrayList<NamedTypeface> {
    var out = ArrayList<NamedTypeface>()
    out.add(NamedTypeface(ANDROID_DEFAULT_FONT_NAME, context.getString(R.string.default_regular), Typeface.DEFAULT))
    out.add(NamedTypeface(ANDROID_DEFAULTBOLD_FONT_NAME, context.getString(R.string.default_bold), Typeface.DEFAULT_BOLD))
    out.add(NamedTypeface(ANDROID_MONOSPACE_FONT_NAME, context.getString(R.string.default_monospace), Typeface.MONOSPACE))
    out.add(NamedTypeface(ANDROID_SANSSERIF_FONT_NAME, context.getString(R.string.default_sans_serif), Typeface.SANS_SERIF))
    out.add(NamedTypeface(ANDROID_SERIF_FONT_NAME, context.getString(R.string.default_serif), Typeface.SERIF))

    // Get all fields in the R.font class
    R.font::class.java.fields
        // Convert fields to integer IDs (R.font.*)
        .mapNotNull {
            // getInt(null) reads the static int id; if reading fails, the trace is printed and
            // that field is dropped.
            try {
                return@mapNotNull Pair(it.getInt(null), it.name)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@mapNotNull null
        }
        .mapNotNull { res -> ResourcesCompat.getFont(context, res.first)?.let { Pair(res.second, it) } }
        .map { fontEntry -> Pair(fontEntry.first, fontEntry.first.replace("_", " ").split(' ').joinToString(" ") { it.capitalize() }) to fontEntry.second }
        .forEach { out.add(NamedTypeface(it.first.first, it.first.second, it.second)) }

    return out
}

/**
 * A null name gives null. An unknown name, or a display label such as "Open Sans Bold" instead of
 * the key, also ends in null after the scan.
 */
fun getTypefaceInResourcesByName(context: Context, typefaceName: String?): Typeface? {
    return typefaceName?.let {
        when (it) {
            ANDROID_DEFAULT_FONT_NAME -> Typeface.DEFAULT
            ANDROID_DEFAULTBOLD_FONT_NAME -> Typeface.DEFAULT_BOLD
            ANDROID_MONOSPACE_FONT_NAME -> Typeface.MONOSPACE
            ANDROID_SANSSERIF_FONT_NAME -> Typeface.SANS_SERIF
            ANDROID_SERIF_FONT_NAME -> Typeface.SERIF

            else -> {
                R.font::class.java.fields.forEach { field ->
                    try {
                        // This return leaves getTypefaceInResourcesByName itself, not just the
                        // forEach lambda, so the first field with the exact name wins.
                        if (field.name == it) return ResourcesCompat.getFont(context, field.getInt(null))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Reached only when no R.font field matched or every match threw.
                null
            }
        }
    }
}
