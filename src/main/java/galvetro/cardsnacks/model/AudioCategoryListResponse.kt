/*
 * Wraps a list of audio categories that defaults to null.
 */
package galvetro.cardsnacks.model

data class AudioCategoryListResponse(
    val audio_categories: List<AudioCategory>? =null
)
