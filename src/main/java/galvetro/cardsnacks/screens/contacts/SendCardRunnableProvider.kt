/*
 * Builds a Runnable that sends the card being edited on the Contacts screen. Running it does the
 * following in order. It clears the pending reminder and posts the "sending" state to the views.
 * It fills the card's recipient fields and saves the card locally. If a session token exists, it
 * checks and uploads the card's files, then polls the transfers and writes each finished file's
 * URL into the card. It saves the card again and sends its fields as a string map through
 * api.sendCard. A 201 response carrying a card replaces the local draft with the server's card.
 * Any other response, or any exception, records a failed delivery and posts an error dialog. The
 * run blocks its thread while it sleeps between polls and while execute() waits, and it reaches
 * the views only by posting to them.
 */
package galvetro.cardsnacks.screens.contacts

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.File
import java.io.StringReader
import java.text.SimpleDateFormat
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getFileUploadUtils
import galvetro.cardsnacks.getJSONParser
import galvetro.cardsnacks.setPendingReminder
import galvetro.cardsnacks.api.downloadShoeboxCards
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.FileUploadUtils.UploadFileType
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.trackAppsFlyerEvent
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.textResource

/**
 * Each invoke returns a new Runnable. Every one of them reads the card and recipients from
 * contacts at the moment it runs, not at the moment it is created.
 */
internal class SendCardRunnableProvider(private val contacts: Contacts) : () -> Runnable {

    // selectedRecipients holds (phone or email, name) pairs.
    private val receiverNameTransform = PairSecond
    /**
     * Both transforms are passed to joinToString in run. The result fills
     * receiver_names_from_contacts and recipients.
     */
    private val recipientTransform = PairFirst

    /**
     * Called only after a 201 response that carries a card. It gets the server's card and the
     * local card it replaced, and the result is posted to the sending_card layout.
     */
    private fun postedCardRunnable(updatedCard: Card, card: Card, provider: SendCardRunnableProvider) =
        SendCompletedRunnable(updatedCard, card, provider.contacts)

    /**
     * Used as the OK callback of the dialog that reports a non-success HTTP response.
     */
    private fun backendErrorListener(provider: SendCardRunnableProvider) = SendingResetClickListener(provider.contacts)

    /**
     * Used as the OK callback of the dialog that reports an exception thrown anywhere in the try
     * block.
     */
    private fun exceptionDialogListener(provider: SendCardRunnableProvider) = SendingResetClickListener(provider.contacts)

    override fun invoke(): Runnable {
        return object : Runnable {
            override fun run() {
                // This runs before the card check, so the reminder is cleared even when
                // contacts.card is null and nothing is sent.
                contacts.setPendingReminder(null)

                // A null card makes the run do nothing further.
                contacts.card?.let { card ->
                    contacts.requireView().findViewById<TextView>(R.id.sending_card_cancel)?.post {
                        contacts.requireView().findViewById<TextView>(R.id.sending_card_cancel)
                            .apply {
                                this.visibility = View.GONE
                            }
                        contacts.requireView().findViewById<TextView>(R.id.sending_card_text)
                            .apply {
                                this.textResource = R.string.sending_cardsnack
                            }
                    }
                    // Pairs are joined with "," and no spaces. An empty selection gives empty
                    // strings rather than null.
                    card.receiver_names_from_contacts =
                        contacts.selectedRecipients.joinToString(",", transform = receiverNameTransform)
                    card.recipients = contacts.selectedRecipients.joinToString(",", transform = recipientTransform)
                    // Whole seconds since the editor opened, truncated by Long division. For
                    // example, opened at 1,000,000 ms and sent at 1,045,500 ms gives 45,500 / 1000
                    // = 45. The field is left unchanged if the DAO or the stored time is null.
                    contacts.getSettingsDao()?.getCardEditorOpenedTime()?.let { cardEditorOpenedTime ->
                        card.time_to_create_card =
                                ((System.currentTimeMillis() - cardEditorOpenedTime) / 1000).toInt()
                    }

                    // The voice URL is cleared before the card is saved and before its upload
                    // files are extracted.
                    if (card.message_visual_type == "video") {
                        card.message_voice_url = null
                    }
                    // This first save happens before the token check, so the draft is stored even
                    // when the send stops for lack of a session.
                    contacts.getMainDao()?.insertCard(card)

                    val currentSessionToken = contacts.currentSessionToken
                    // With no session token the run ends here, after the local save. No upload,
                    // request or error dialog follows, and the UI keeps the "sending" text posted
                    // above.
                    if (currentSessionToken == null) {
                        return@let
                    }

                    // Declared outside the try so that both failure paths can log it. It is still
                    // empty if the failure happens before the card is serialized.
                    val params = HashMap<String, String>()
                    try {

                        with(contacts.getFileUploadUtils()) {

                            // Each entry pairs an UploadFileType (first, whose name appears in the
                            // error) with a file path (second).
                            val uploadFiles = extractFilesToBeUploaded(card)
                            uploadFiles.forEach { uploadFileInfo ->
                                val sourceFile = File(uploadFileInfo.second)
                                // File.length() returns 0 for a file that does not exist. So a
                                // missing file fails this check the same way an empty one does.
                                val sourceFileSize = sourceFile.length()
                                if (sourceFileSize <= 0) {
                                    // Every file is checked before launchFilesUploads is called,
                                    // so one bad file stops the send before any upload starts.
                                    throw Exception("File: ${sourceFile.absolutePath} for ${uploadFileInfo.first.name} is empty")
                                }
                            }
                            // In each triple, first is the file type, second is the label used in
                            // the progress log, and third holds the transfer and its errorMessage.
                            // A null or empty result skips polling and the second save, and the
                            // card is sent as it is.
                            val uploads = launchFilesUploads(uploadFiles)

                            if (uploads != null && uploads.isNotEmpty()) {

                                // The event records only how many transfers were launched.
                                contacts.trackEvent("upload began with ${uploads.size} files")
                                var uploadComplete = false
                                // Poll the transfers until every upload has completed
                                while (!uploadComplete) {
                                    // The loop ends only when every tracked transfer is COMPLETED
                                    // or one is FAILED or CANCELED, which throws. It checks the transfers
                                    // every 100 ms.
                                    Thread.sleep(100)
                                    // Each pass starts by assuming every transfer is done. Any
                                    // transfer still in progress clears the flag again.
                                    uploadComplete = true
                                    // The totals are reset on every pass and summed across the
                                    // transfers in list order, so each log line shows a running
                                    // sum. For example, one file at 100 of 200 bytes and the next
                                    // at 50 of 300 log "100 of 200" and then "150 of 500".
                                    var totalBytes = 0L
                                    var bytesTransferred = 0L
                                    // All transfers are visited in list order on each pass.
                                    uploads.forEach { awsTriple ->

                                        val fileType = awsTriple.first
                                        // A triple whose third element or upload is null is
                                        // skipped. It never holds the loop open and never sets a
                                        // URL.
                                        awsTriple.third?.apply {
                                            this.upload?.let { fileUpload ->

                                                fileUpload.refresh()
                                                // The byte counts are read after refresh() on every
                                                // pass, so each pass logs fresh figures.
                                                totalBytes += fileUpload.bytesTotal
                                                bytesTransferred += fileUpload.bytesTransferred
                                                val uploadMessage =
                                                    "${awsTriple.second}: $bytesTransferred of $totalBytes"
                                                Log.i(
                                                        "FILE_UPLOADING",
                                                        uploadMessage
                                                )
                                                // A FAILED or CANCELED transfer is tracked under an
                                                // event named for its type. For COVER and MESSAGE,
                                                // the card's visual type chooses between the video
                                                // and photo wording. Then the code throws.
                                                if (fileUpload.state == TransferState.FAILED || fileUpload.state == TransferState.CANCELED) {
                                                    when (fileType) {
                                                        UploadFileType.COVER -> {
                                                            if (card.cover_visual_type == "video") {
                                                                contacts.trackEvent(
                                                                        "failed uploading cover video to AWS"
                                                                        , bundleOf("upload_error" to this.errorMessage
                                                                )
                                                                )
                                                            } else {
                                                                contacts.trackEvent(
                                                                        "failed uploading cover photo to AWS"
                                                                        , bundleOf("upload_error" to this.errorMessage
                                                                )
                                                                )
                                                            }
                                                        }
                                                        UploadFileType.MESSAGE -> {
                                                            if (card.message_visual_type == "video") {
                                                                contacts.trackEvent(
                                                                        "failed uploading message video to AWS"
                                                                        , bundleOf("upload_error" to this.errorMessage
                                                                )
                                                                )
                                                            } else {
                                                                contacts.trackEvent(
                                                                        "failed uploading message photo to AWS"
                                                                        , bundleOf("upload_error" to this.errorMessage
                                                                )
                                                                )
                                                            }
                                                        }
                                                        UploadFileType.VOICE -> {
                                                            contacts.trackEvent(
                                                                    "failed uploading voice file to AWS"
                                                                    , bundleOf("upload_error" to this.errorMessage
                                                            )
                                                            )
                                                        }

                                                        UploadFileType.MUSIC -> {
                                                            contacts.trackEvent(
                                                                    "failed uploading audio to AWS"
                                                                    , bundleOf("upload_error" to this.errorMessage
                                                            )
                                                            )
                                                        }
                                                        UploadFileType.COVER_THUMBNAIL -> {
                                                            contacts.trackEvent(
                                                                    "failed uploading thumbnail"
                                                                    , bundleOf("upload_error" to this.errorMessage
                                                            )
                                                            )
                                                        }
                                                    }

                                                    // The catch below turns this into a failed delivery
                                                    // and a dialog showing errorMessage. If errorMessage
                                                    // is null, the exception message and the dialog
                                                    // content are null too.
                                                    throw Exception(this.errorMessage)

                                                } else if (fileUpload.state != TransferState.COMPLETED) {
                                                    // Any state other than COMPLETED, FAILED or CANCELED
                                                    // keeps the loop going. The loop has no other exit.
                                                    uploadComplete = false
                                                } else {

                                                    // The URL (path-style, at FILES_BASE_URL) is built from the transfer bucket and key and written
                                                    // into the card field for that file type. A transfer
                                                    // that finishes early is seen again on every later
                                                    // pass, so these events and assignments repeat until
                                                    // all transfers are done.
                                                    val url = "${BuildConfig.FILES_BASE_URL}${fileUpload.bucket}/${fileUpload.key}"

                                                    // Each completed type writes its URL to exactly one
                                                    // card field. Those fields are what the later
                                                    // serialization sends.
                                                    when (fileType) {

                                                        // The video/photo choice changes only the event
                                                        // names and bundle keys. Both kinds go to
                                                        // cover_visual_url.
                                                        UploadFileType.COVER -> {
                                                            if (card.cover_visual_type == "video") {
                                                                contacts.trackEvent(
                                                                    "Finished uploading cover video to AWS",
                                                                    bundleOf("cover_video_url" to url)
                                                                )
                                                                contacts.logEvent(
                                                                    "uploaded_cover_video",
                                                                    url
                                                                )
                                                            } else {
                                                                contacts.trackEvent(
                                                                    "Finished uploading cover photo to AWS",
                                                                    bundleOf("cover_photo_url" to url)
                                                                )
                                                                contacts.logEvent(
                                                                    "uploaded_cover_photo",
                                                                    url
                                                                )
                                                            }
                                                            card.cover_visual_url = url
                                                        }
                                                        // As with the cover, video and photo both write
                                                        // message_visual_url. Only the event wording and
                                                        // keys differ.
                                                        UploadFileType.MESSAGE -> {
                                                            if (card.message_visual_type == "video") {
                                                                contacts.trackEvent(
                                                                    "Finished uploading message video to AWS",
                                                                    bundleOf("message_video_url" to url)
                                                                )
                                                                contacts.logEvent(
                                                                    "uploaded_message_video",
                                                                    url
                                                                )
                                                            } else {
                                                                contacts.trackEvent(
                                                                    "Finished uploading message photo to AWS",
                                                                    bundleOf("message_photo" to url)
                                                                )
                                                                contacts.logEvent(
                                                                    "uploaded_photo",
                                                                    url
                                                                )
                                                            }
                                                            card.message_visual_url = url
                                                        }
                                                        UploadFileType.MUSIC -> {
                                                            contacts.trackEvent(
                                                                "Finished uploading audio to AWS",
                                                                bundleOf("audio_url" to url)
                                                            )
                                                            contacts.logEvent(
                                                                "uploaded_audio",
                                                                url
                                                            )
                                                            card.audio_url = url
                                                        }
                                                        // This runs only if extractFilesToBeUploaded
                                                        // returned a VOICE entry. Otherwise
                                                        // message_voice_url stays as set above, including
                                                        // null for video messages.
                                                        UploadFileType.VOICE -> {
                                                            contacts.trackEvent(
                                                                "Finished uploading voice file to AWS",
                                                                bundleOf("voice_url" to url)
                                                            )
                                                            card.message_voice_url = url
                                                            contacts.logEvent(
                                                                "uploaded_voice",
                                                                url
                                                            )
                                                        }
                                                        // The thumbnail URL goes to cover_thumbnail, apart
                                                        // from the cover's own URL.
                                                        UploadFileType.COVER_THUMBNAIL -> {
                                                            contacts.trackEvent(
                                                                "Finished uploading thumbnail to AWS",
                                                                bundleOf("thumbnail_url" to url)
                                                            )
                                                            card.cover_thumbnail = url
                                                            contacts.logEvent(
                                                                "uploaded_thumbnail",
                                                                url
                                                            )
                                                        }
                                                    }

                                                }
                                            }

                                        }
                                    }

                                }

                                // This second save stores the uploaded URLs. It runs only when at
                                // least one upload was launched.
                                contacts.getMainDao()?.insertCard(card)
                            }


                            // The card is serialized to a JSON string, parsed into a JsonObject,
                            // and converted to a Map. This round trip turns the card into a flat
                            // map keyed by its JSON field names.
                            val jsonParser = contacts.getJSONParser()
                            val cardJson =
                                jsonParser.toJsonString(card)
                            val jsonObject = jsonParser.parser(Map::class)
                                .parse(StringReader(cardJson)) as JsonObject
                            val cardMap = jsonParser
                                .fromJsonObject(
                                    jsonObject,
                                    Map::class.java,
                                    Map::class
                                ) as Map<String, Any?>?
                            // Values are numbers, booleans and strings, sent as text. Retrofit refuses
                            // null form values, so unset fields are left out.
                            cardMap?.let { params.putAll(it.filterValues { value -> value != null }.mapValues { entry -> entry.value.toString() }) }
                            // This overwrites any serialized scheduled_for value. SimpleDateFormat
                            // uses the device's default time zone, so the result is local time
                            // with a numeric offset such as +0100.
                            card.scheduled_for?.let { date ->
                                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
                                params["scheduled_for"] = formatter.format(date)
                            }
                            // Tracked with the full parameter map before the request is made.
                            contacts.trackAppsFlyerEvent("SEND CARD", params)

                            // execute() runs the request synchronously on this thread. Network and
                            // conversion exceptions it throws are handled by the catch below.
                            val response =
                                contacts.api.sendCard(
                                    currentSessionToken, params
                                ).execute()

                            // Success requires both status 201 and a card in the body. Any other
                            // code, or a 201 without a card, takes the error branch.
                            if (response.code() == 201 && response.body()?.card != null) {

                                // Both shoebox downloads are requested, with 1 and then 0, before
                                // the local cards are swapped.
                                contacts.downloadShoeboxCards(1, true)
                                contacts.downloadShoeboxCards(0, true)
                                val newCard = response.body()?.card!!
                                val user = response.body()?.user

                                // The local draft is removed by its id and the server's card is
                                // stored in its place with CARD_TYPE_SENT. The response's user is
                                // upserted even when it is null.
                                contacts.getMainDao()?.deleteCardById(card.id)
                                newCard.cardType = Card.CARD_TYPE_SENT
                                contacts.getMainDao()?.insertCard(newCard)
                                contacts.getMainDao()?.upsertUser(user)


                                // If the fragment has no view, or sending_card is not found,
                                // nothing is posted and the completion runnable never runs.
                                contacts.view?.findViewById<ConstraintLayout>(R.id.sending_card)
                                    ?.post(
                                        postedCardRunnable(
                                            newCard,
                                            card,
                                            this@SendCardRunnableProvider
                                        )
                                    )
                            } else {
                                // The failure reason combines the HTTP code with the error body's
                                // text. The dialog below shows only the code, for example "500".
                                contacts.trackDelivery(
                                    false,
                                    card,
                                    contacts.selectedRecipients.size,
                                    "BackendResponseError [${response.code()}] - ${response.errorBody()?.string()}"
                                )
                                contacts.view?.post {
                                    contacts.showDialog(
                                        titleResourceId = R.string.error,
                                        content = response.code().toString(),
                                        positiveButtonResourceId = android.R.string.ok,
                                        positiveButtonCallback = backendErrorListener(this@SendCardRunnableProvider)
                                    )
                                }
                                // Params already hold the serialized card fields here, so the
                                // logged JSON includes them.
                                contacts.logEvent(
                                    "sending_card_failed",
                                    Klaxon().toJsonString(params)
                                )

                            }
                        }
                    } catch (e: Exception) {
                        // This catches every exception from the try block: empty or missing files,
                        // failed or canceled uploads, serialization and the network call. The
                        // message and full stack trace are recorded together.
                        contacts.trackDelivery(
                            false,
                            card,
                            contacts.selectedRecipients.size,
                            "${e.message}\n\n${Log.getStackTraceString(e)}"
                        )
                        // The dialog is posted to the view's queue. If the fragment has no view,
                        // no dialog appears, but the delivery failure and the log event are still
                        // recorded.
                        contacts.view?.post {
                            contacts.showDialog(
                                titleResourceId = R.string.error,
                                content = e.message,
                                positiveButtonResourceId = android.R.string.ok,
                                positiveButtonCallback = exceptionDialogListener(this@SendCardRunnableProvider)
                            )
                        }


                        // If serialization was not reached, params is still empty and the logged
                        // JSON is an empty object.
                        contacts.logEvent(
                            "sending_card_failed",
                            Klaxon().toJsonString(params)
                        )

                    }
                }

            }
        }
    }
}
