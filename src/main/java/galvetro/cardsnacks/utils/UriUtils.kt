package galvetro.cardsnacks.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

/**
 * The MIME type the content resolver gives for a content URI; for other URIs, the one of the
 * file extension. Null when neither is known.
 */
fun Context.getMimeType(uri: Uri): String? =
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) contentResolver.getType(uri)
    else MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.US)
    )

/**
 * Copies what uri points to into file, replacing its contents.
 */
fun Context.copyMediaStoreUriToFile(uri: Uri, file: File) {
    val input = contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
    input.use { source -> file.outputStream().use { source.copyTo(it) } }
}

/**
 * The usual file extension for this MIME type, e.g. "jpg" for "image/jpeg"; when the platform
 * knows none, the subtype ("jpeg").
 */
fun String.getExtensionFromMimeType(): String =
    MimeTypeMap.getSingleton().getExtensionFromMimeType(this) ?: substringAfter('/')
