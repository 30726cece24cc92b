/*
 * Describes the set of renditions for one media result, with one field for each format name, kept
 * as written, underscores included.
 */
package galvetro.cardsnacks.tenor

/**
 * Every field is nullable and defaults to null, so an instance can omit any format, and callers
 * must check a format for null before use.
 */
data class TenorMedia(
    val nanomp4: TenorMediaItem? = null,
    val nanowebm: TenorMediaItem? = null,
    val tinygif: TenorMediaItem? = null,
    val tinymp4: TenorMediaItem? = null,
    val tinywebm: TenorMediaItem? = null,
    val webm: TenorMediaItem? = null,
    val gif: TenorMediaItem? = null,
    val mp4: TenorMediaItem? = null,
    val loopedmp4: TenorMediaItem? = null,
    val mediumgif: TenorMediaItem? = null,
    val nanogif: TenorMediaItem? = null,
    val webp_transparent: TenorMediaItem? = null,
    val nanowebp_transparent: TenorMediaItem? = null,
    val tinygif_transparent: TenorMediaItem? = null,
    val nanogif_transparent: TenorMediaItem? = null,
    val tinywebp_transparent: TenorMediaItem? = null,
    val gif_transparent: TenorMediaItem? = null
)
