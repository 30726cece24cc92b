/*
 * Sends one analytics event, named by the input data, to the API. The event is tagged with the
 * application's anonymous UUID and the current session token, which may be null. Transient
 * problems return Result.retry so WorkManager reschedules the event, while a definite rejection
 * returns failure.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.currentSessionToken

class LogEventWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        const val PARAM_EVENT_NAME = "event_name"
        const val PARAM_DATA = "data"
    }

    /**
     * Read lazily from the input data; the keys must match the ones the enqueuing code writes.
     */
    private val eventName: String? by lazy { params.inputData.getString(PARAM_EVENT_NAME) }
    private val data: String? by lazy { params.inputData.getString(PARAM_DATA) }

    override fun doWork(): Result {
        val sessionToken = currentSessionToken
        val currentApplication = applicationContext as CardSnacksApplication
        val uuid = currentApplication.currentUnauthenticatedUUID
        // Without an anonymous UUID yet, the event is retried later instead of being dropped.
        return if (uuid != null) {
            try {
                val api = currentApplication.api
                val response = api.logEvent(
                    anonUuid = uuid,
                    sessionToken = sessionToken,
                    eventName = eventName ?: "unknown_event",
                    data = data
                ).execute()
                // Only 201 is success; any other status is a final failure, whereas thrown
                // exceptions such as I/O errors lead to a retry.
                if (response.code() == 201) {
                    Result.success()
                } else {
                    Result.failure()
                }
            } catch (e: Exception) {
                Result.retry()
            }
        } else {
            Result.retry()
        }
    }
}
