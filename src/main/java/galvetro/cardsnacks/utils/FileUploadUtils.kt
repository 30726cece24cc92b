/*
 * Finds a card's media that are still on the device and uploads each one to the S3 file store
 * through the SDK's TransferUtility. A caller passes the card to extractFilesToBeUploaded and then
 * hands that list to launchFilesUploads, which names each remote object and starts one transfer
 * per file. The Cognito credentials and the user whose id goes into each name are fetched once and
 * reused for later uploads. Transfers run in the background, so each result comes back at once and
 * gets its error message later if the transfer fails.
 */
package galvetro.cardsnacks.utils

import android.util.Log
import android.webkit.MimeTypeMap

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions

import java.io.File
import java.util.Locale

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.User
import galvetro.cardsnacks.room.CardSnacksDatabase

class FileUploadUtils(private val application: CardSnacksApplication) {

    companion object {
        /**
         * Region given to the S3 client built in uploadFile.
         */
        val REGION = Regions.US_EAST_1
        const val TAG = "FileUploadUtils"
    }

    init {
        // TransferUtility needs the SDK's network loss handler registered before any transfer.
        TransferNetworkLossHandler.getInstance(application)
    }


    /**
     * Lazy, so the credentials provider is built once, on the first upload. The identity service
     * is asked at FILES_BASE_URL, where the file store is (the build's setting).
     */
    private val credentials: CognitoCachingCredentialsProvider by lazy {
        CognitoCachingCredentialsProvider(
            application,
            null,
            "us-east-1:00000000-0000-0000-0000-000000000000",
            null,
            null,
            AmazonCognitoIdentityClient(AnonymousAWSCredentials(), ClientConfiguration()).apply {
                setEndpoint(BuildConfig.FILES_BASE_URL)
            },
            null
        )
    }

    /**
     * Pairs a started transfer with its failure text. errorMessage is mutable because the transfer
     * listener sets it after uploadFile has returned, so it stays null until onError fires.
     */
    data class UploadWithErrorMessage(
        val upload: TransferObserver? = null,
        var errorMessage: String? = null
    )

    enum class UploadFileType {
        COVER,
        MESSAGE,
        MUSIC,
        VOICE,
        COVER_THUMBNAIL
    }

    /**
     * Keeps only values without "http", i.e. paths not yet uploaded, in the fixed order cover,
     * message, music, voice, cover thumbnail. Null fields are skipped, and a card whose media are
     * all remote gives an empty list.
     */
    fun extractFilesToBeUploaded(card: Card):ArrayList<Pair<UploadFileType, String>> {
            val files = ArrayList<Pair<UploadFileType, String>>()
            card.cover_visual_url?.let{
                if(!it.contains("http")){
                    files.add(
                        Pair(
                            UploadFileType.COVER, it
                        )
                    )
                }
            }
            card.message_visual_url?.let{
                if(!it.contains("http")) {
                    files.add(
                        Pair(
                            UploadFileType.MESSAGE, it
                        )
                    )
                }
            }
            card.audio_url?.let{
                // Only the audio field also skips a blank value, so an empty audio_url is not
                // taken as a local file.
                if(!it.contains("http") && !it.isBlank()) {
                    files.add(
                        Pair(
                            UploadFileType.MUSIC, it
                        )
                    )
                }
            }
            card.message_voice_url?.let{
                if(!it.contains("http")) {
                    files.add(
                        Pair(
                            UploadFileType.VOICE, it
                        )
                    )
                }
            }
            card.cover_thumbnail?.let{
                if(!it.contains("http")) {
                    files.add(
                        Pair(
                            UploadFileType.COVER_THUMBNAIL, it
                        )
                    )
                }
            }

            return files
        }

    /**
     * Builds folder/userId_seconds_TYPE. For example, a cover at photo.JPG for user 42 at second
     * 1000 becomes photo/42_1000_COVER. The file's extension is not kept in the remote name.
     */
    private fun buildRemoteFilename(localFile: File, uploadFileType: UploadFileType): String {
        // Despite its name, fileExtension holds the MIME type that MimeTypeMap finds for the
        // lowercased extension, e.g. "JPG" becomes "jpg" and then image/jpeg.
        val fileExtension =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(localFile.extension.toLowerCase(Locale.getDefault()))
        // The lists are checked in the order audio, image or GIF, video, and the first match wins.
        // A type found in none of them goes to public.
        val folder = when {
            StorageAccessFrameworkHelperConstants.AUDIO_MIMETYPES.contains(fileExtension) -> "audio"
            StorageAccessFrameworkHelperConstants.IMAGE_MIMETYPES
                .plus(StorageAccessFrameworkHelperConstants.GIF_MIMETYPES)
                .contains(fileExtension) -> "photo"
            StorageAccessFrameworkHelperConstants.VIDEO_MIMETYPES.contains(fileExtension) -> "video"
            else -> "public"
        }
        // The user is read from the database synchronously, on the calling thread, only while the
        // field is still null; after that it is reused for every later name.
        if(user == null)
            user = CardSnacksDatabase.getInstance().mainDao.userSync
        return "$folder/${user?.id}_${(System.currentTimeMillis()/1000).toInt()}_${uploadFileType.name}"
    }

    private var user: User? = null

    /**
     * Returns null for null input. Otherwise it returns one Triple per file, in input order,
     * holding the type, the local path and a transfer that has already been started.
     */
    fun launchFilesUploads(
        files: ArrayList<Pair<UploadFileType, String>>?
    ): List<Triple<UploadFileType, String, UploadWithErrorMessage>>? {

        if(files == null) {
            return null
        }
        val uploads = arrayListOf<Triple<UploadFileType, String, UploadWithErrorMessage>>()
        files.forEach {
            val localFile = File(it.second)
            uploads.add(
                Triple(it.first, it.second, uploadFile(localFile, buildRemoteFilename(localFile,it.first)))
            )
        }
        return uploads
    }


    /**
     * Starts the transfer and returns at once, without waiting for it to finish.
     */
    private fun uploadFile(localFile: File, remoteFilename: String): UploadWithErrorMessage {

        val transferUtility = TransferUtility.builder()
            .context(application)
            .s3Client(AmazonS3Client(credentials,Region.getRegion(REGION)).apply {
                // The file store is at FILES_BASE_URL (the build's setting), with path-style access:
                // objects land at <FILES_BASE_URL><bucket>/<key>.
                setEndpoint(BuildConfig.FILES_BASE_URL)
                setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            })
            .build()
        val upload = transferUtility.upload("useast-cardsnacks-files", remoteFilename, localFile)

        val uploadWithError = UploadWithErrorMessage(upload)

        // The listener only logs progress and state changes. onError is the only callback that
        // changes the returned object.
        uploadWithError.upload?.setTransferListener(object : TransferListener {
            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                Log.i(TAG, "onProgressChanged: $id -- $bytesCurrent / $bytesTotal")
            }

            override fun onStateChanged(id: Int, state: TransferState?) {
                Log.i(TAG, "onStateChanged: $id -- $state")
            }

            override fun onError(id: Int, ex: Exception?) {
                Log.i(TAG, "onError: $id -- ${ex?.message}")
                uploadWithError.errorMessage = ex?.message
            }
        })

        return uploadWithError

    }
}
