package galvetro.cardsnacks.utils

import androidx.core.content.FileProvider

/**
 * Subclasses FileProvider unchanged and publishes its authority string as a constant for callers.
 */
class CustomFileProvider : FileProvider() {
    companion object {
        const val AUTHORITY = "galvetro.cardsnacks.fileprovider"
    }
}
