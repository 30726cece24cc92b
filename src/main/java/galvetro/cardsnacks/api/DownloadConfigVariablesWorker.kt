/*
 * Fetches configuration variables for the application's current unauthenticated account UUID in a
 * WorkManager job, saves them through the settings DAO and announces the update. If no UUID is set
 * yet, the worker asks WorkManager to retry instead of calling the API. A 200 response posts
 * CONF_VARS_UPDATED through the UI thread handler and then asks the application to work out again
 * whether the gift cards screen should show. Other status codes and exceptions are logged and end
 * in failure.
 */
package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.UUID
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getUiThread
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.room.getSettingsDao

class DownloadConfigVariablesWorker(context: Context, params: WorkerParameters) : Worker(context, params) {


    override fun doWork(): Result {

        // The session token is read once, so the request uses the value current when the job
        // starts.
        val validSessionToken = currentSessionToken

        // The cast requires the application context to be a CardSnacksApplication. It sits outside
        // the try, so a mismatch is not caught here.
        val currentUnauthenticatedAccountUUID =  (applicationContext as CardSnacksApplication).currentUnauthenticatedUUID

        if (currentUnauthenticatedAccountUUID != null) {
            try {
                val resultE = applicationContext.api.getConfigVariables(validSessionToken, currentUnauthenticatedAccountUUID).execute()

                if (resultE.code() == 200) {
                    // A 200 response with a null body saves nothing but is still treated as
                    // success and still announces an update.
                    if(resultE.body() != null) {

                        val configVariables = resultE.body()!!
                        getSettingsDao().saveConfigVariables(configVariables)
                    }

                    val mainHandler = getUiThread()
                    mainHandler?.post(Runnable {
                        getAppState()?.value = AppState(id = AppStateConstants.CONF_VARS_UPDATED)
                    })

                    (applicationContext as CardSnacksApplication?)?.solveShouldShowGiftCardsScreen()

                    return Result.success()

                } else {
                    logEvent(applicationContext, "retrieve_config_vars_failed", resultE.errorBody()?.string())

                }
                return Result.failure()

            } catch (e: Exception) {
                logExceptionEvent("retrieve_config_vars_failed", e)
                return Result.failure()
            }

        } else {

            // With retry, WorkManager runs the job again later under its backoff policy, giving
            // the application time to set the UUID.
            return Result.retry()
        }


    }
}

/**
 * Enqueues a one-time job that waits for a connected network and returns its id for observation.
 */
fun downloadConfigVariables(context: Context): UUID {
    val workManager = WorkManager.getInstance(context)
    val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    val request =
            OneTimeWorkRequest.Builder(DownloadConfigVariablesWorker::class.java)
                    .setConstraints(constraints)
                    .build()


    workManager.enqueue(request)

    return request.id

}

fun Activity.downloadConfigVariables(): UUID {
    return downloadConfigVariables(this)
}

/**
 * Returns null when the fragment is not attached to an activity.
 */
fun Fragment.downloadConfigVariables(): UUID? {
    return this.activity?.downloadConfigVariables()
}
