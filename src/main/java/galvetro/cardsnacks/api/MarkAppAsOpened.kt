/*
 * Background job that tells the server the app was opened, sending the current session token with
 * the application's unauthenticated UUID. It makes the call only once that UUID is set; until then
 * WorkManager is asked to retry. Any 2xx code succeeds, while other codes are logged and end the
 * work.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.currentSessionToken

/**
 * Marks App as opened.
 */
class MarkAppAsOpened(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        val token = currentSessionToken
        val app = applicationContext as CardSnacksApplication

        return if (app.currentUnauthenticatedUUID != null) {
            try {
                val api = applicationContext.api
                val call =
                    api.markAppOpened(token, app.currentUnauthenticatedUUID)
                val response = call.execute()
                if (response.code() in 200..299) {
                    Result.success()
                } else {
                    logEvent(applicationContext, "post_user_opened_app_failed", response.errorBody()?.string())
                    Result.failure()
                }
            } catch (e: Exception) {
                // Exceptions are logged and retried, unlike non-2xx responses, which end the work
                // for good.
                logExceptionEvent(applicationContext, "post_user_opened_app_failed", e)
                Result.retry()
            }
        } else {
            Result.retry()
        }
    }
}
