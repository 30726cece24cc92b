/*
 * Holds one rendition: its URL, dims list, duration, preview and size.
 */
package galvetro.cardsnacks.tenor

data class TenorMediaItem(
    val url: String,
    val dims: List<Int>,
    val duration: Float,
    val preview: String,
    val size: Int
)
