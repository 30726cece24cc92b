/*
 * Lets a fragment pick a document with the system picker and copies it into the app's internal
 * files directory. openFilePicker starts the picker, and the fragment has to pass its result to
 * onActivityResult. That method classifies the MIME type, names a target file with
 * buildTargetFile, reports the start and copies on the application's background thread. After the
 * copy, work moves to the UI thread through a post on the content view's first child, where images
 * are scaled and rotated before the listener hears the file is ready.
 */
package galvetro.cardsnacks.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants.AUDIO_MIMETYPES
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants.FileType
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants.GIF_MIMETYPES
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants.IMAGE_MIMETYPES
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants.VIDEO_MIMETYPES
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

/**
 * One instance serves one fragment; the listener is optional, and without it the copy still runs
 * but nothing is reported.
 */
class StorageAccessFrameworkHelper(private val fragment: Fragment, private val listener: Listener? = null) {


    /**
     * Derived from the class name, so it is the same for every instance and results are matched
     * against the same code that openFilePicker sent.
     */
    private val REQUEST_CODE: Int by lazy {
        // Only the low 16 bits are kept, since request codes started from a fragment must fit in
        // 16 bits.
        StorageAccessFrameworkHelper::class.java.name.hashCode() and 0xFFFF
    }



    /**
     * onFileCopyStarted runs on the caller's thread before any bytes are written, onFileCopied
     * runs on the UI thread after the copy and any image adjustment, and onException comes from
     * the background thread when the copy step throws.
     */
    interface Listener {
        fun onException(e: Exception);
        fun onFileCopied(copiedFile: File, type: StorageAccessFrameworkHelperConstants.FileType);
        fun onFileCopyStarted(copiedFile: File, type: StorageAccessFrameworkHelperConstants.FileType);
    }

    fun openFilePicker(types: Array<String>){
        val resultIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        resultIntent.addCategory(Intent.CATEGORY_OPENABLE)
        // The wildcard type leaves EXTRA_MIME_TYPES alone to decide what can be picked, e.g.
        // arrayOf("image/png", "video/mp4").
        resultIntent.type = "*/*"
        resultIntent.putExtra(Intent.EXTRA_MIME_TYPES, types)
        fragment.startActivityForResult(resultIntent, REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int?, resultCode: Int?, resultData: Intent?) {
        // A cancelled picker, a result for another request code and a result without data are all
        // ignored, with no listener call.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode != REQUEST_CODE) {
            return
        }
        if (resultData == null) {
            return;
        }
        // The type is UNKNOWN when no MIME type resolves or when it is in none of the constant
        // lists.
        resultData.data?.also { uri ->
            val type: FileType = fragment.activity?.application?.getMimeType(uri)?.let { mimeType ->
                return@let getTypeFromMimeType(mimeType)
            } ?: FileType.UNKNOWN
            // A null target means no context, MIME type or path segment was found, and then
            // nothing is copied or reported.
            val targetFile = buildTargetFile(uri)

            targetFile?.also { file ->
                listener?.apply {
                    onFileCopyStarted(file, type)
                }
                (fragment.activity?.application as? CardSnacksApplication)?.bgThread?.apply {
                    // This runs only when the application is a CardSnacksApplication with a
                    // background thread. Otherwise onFileCopyStarted has already been reported but
                    // no copy follows.
                    post {
                        try {
                            fragment.activity?.application?.copyMediaStoreUriToFile(uri, file)
                            fragment.activity?.findViewById<View>(android.R.id.content)?.let { content ->
                                (content as? ViewGroup)?.getChildAt(0)?.post {
                                    if (type == StorageAccessFrameworkHelperConstants.FileType.IMAGE) {
                                        val path = file.absolutePath
                                        scaleIfNecessary(path)
                                        // Orientation 3 rotates the copy by 180 degrees, 6 by 90
                                        // and 8 by 270. Any other value, or a missing context
                                        // giving 0, leaves it unrotated.
                                        val orientation  = fragment.context?.let { uri.getOrientation(it) } ?: 0
                                        if(orientation == 3) {
                                            file.rotate(180f)
                                        } else if(orientation == 6) {
                                            file.rotate(90f);
                                        } else if(orientation == 8) {
                                            file.rotate(270f);
                                        }
                                    }
                                    listener?.onFileCopied(file, type)
                                }
                            }
                        } catch (e: Exception) {
                            listener?.onException(e)
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns null without a context, a MIME type or a last path segment. The name is the text
     * after the last slash with colons removed. A name without an extension gets the one for the
     * MIME type, and a name already taken gets a millisecond timestamp suffix. E.g. segment
     * "image:42" with image/png gives "image42.png", or "image42_<millis>.png" if that file
     * exists.
     */
    private fun buildTargetFile(uri: Uri): File? {
        var targetFile: File? = null
        fragment.context?.filesDir?.also { internalFilesDir ->
            fragment.activity?.application?.getMimeType(uri)?.also { mimeType ->
                val extension = mimeType.getExtensionFromMimeType()
                uri.lastPathSegment?.split("/")?.let {split ->
                    if(split.isNotEmpty()) {
                        val fileName = split.last().replace(":", "")
                        targetFile = File(internalFilesDir, fileName);
                        targetFile?.also {file ->
                            if (file.extension.isBlank() && extension != null) {
                                targetFile = File(
                                    internalFilesDir,
                                    "${file.nameWithoutExtension}.${extension}"
                                )
                            }
                            targetFile?.also { fileNotNull ->
                                if (fileNotNull.exists()) {
                                    targetFile = File(
                                        internalFilesDir,
                                        "${fileNotNull.nameWithoutExtension}_${System.currentTimeMillis()}.${fileNotNull.extension}"
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        return targetFile
    }
    /**
     * The lists are checked in order. image/gif is only in GIF_MIMETYPES, so a GIF is classed as
     * GIF, never as IMAGE.
     */
    private fun getTypeFromMimeType(mimeType: String?): FileType {
        return when {
            mimeType == null -> FileType.UNKNOWN;
            mimeType in AUDIO_MIMETYPES -> FileType.AUDIO;
            mimeType in IMAGE_MIMETYPES -> FileType.IMAGE;
            mimeType in GIF_MIMETYPES -> FileType.GIF;
            mimeType in VIDEO_MIMETYPES -> FileType.VIDEO;
            else -> FileType.UNKNOWN;
        }
    }
}

/**
 * The type the content resolver reports for a content Uri; for any other Uri, the type its file
 * extension stands for. Null when neither is known.
 */
fun Context.getMimeType(uri: Uri): String? =
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) contentResolver.getType(uri)
    else MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.getDefault()))

/**
 * For example "audio/mpeg" gives "mp3"; null for a type the platform does not know.
 */
fun String.getExtensionFromMimeType(): String? = MimeTypeMap.getSingleton().getExtensionFromMimeType(this)

/**
 * Copies the content behind the Uri into the file, replacing it; throws when the Uri cannot be
 * read.
 */
fun Context.copyMediaStoreUriToFile(uri: Uri, file: File) {
    (contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
}
