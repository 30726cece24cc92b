/*
 * Five constants naming kinds of media file, with no data or behaviour.
 */
package galvetro.cardsnacks.utils

enum class InternalFileType {
    BACKGROUND_MUSIC,
    VIDEO_OBJECT,
    IMAGE_OBJECT,
    GIF_OBJECT,
    STICKER
}
