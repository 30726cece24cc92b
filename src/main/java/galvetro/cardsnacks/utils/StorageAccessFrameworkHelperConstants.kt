/*
 * Lists the MIME types the picker helper maps to each FileType. Any type not listed, including a
 * null one, is classed as UNKNOWN.
 */
package galvetro.cardsnacks.utils

object StorageAccessFrameworkHelperConstants {
    val AUDIO_MIMETYPES = arrayOf("audio/mpeg");
    val IMAGE_MIMETYPES = arrayOf("image/jpeg", "image/png", "image/bmp");
    val GIF_MIMETYPES = arrayOf("image/gif");
    val VIDEO_MIMETYPES = arrayOf("video/mp4");

    enum class FileType {
        AUDIO,
        VIDEO,
        IMAGE,
        GIF,
        UNKNOWN;
    }
}
