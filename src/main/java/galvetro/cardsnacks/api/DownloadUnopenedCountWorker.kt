/*
 * Asks the server how many received cards are unopened and saves the number as the settings DAO's
 * unopenedCount. A failing status or exception is logged as an event, and the work fails.
 * downloadUnopenedCount enqueues it with a network constraint, and the Activity and Fragment forms
 * lead to that same function.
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
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.room.getSettingsDao
import java.util.UUID

/**
 * Stores how many received cards are still unopened; home shows it on the shoebox badge.
 */
class DownloadUnopenedCountWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Signed out, the work ends as success without a request, so nothing is logged.
        val token = currentSessionToken ?: return Result.success()
        return try {
            val response = applicationContext.api.getUnopenedMobigramsCount(token).execute()
            val count = response.body()?.count
            // A 200 without a count counts as a failure and is logged like a bad status.
            if (response.code() == 200 && count != null) {
                getSettingsDao().unopenedCount = count
                Result.success()
            } else {
                logAPICallErrorEvent(applicationContext, "get_unopened_count_failed", response)
                Result.failure()
            }
        } catch (e: Exception) {
            logExceptionEvent(applicationContext, "get_unopened_count_failed", e)
            Result.failure()
        }
    }
}

/**
 * The work is held until a network is connected; the id identifies it in WorkManager.
 */
fun downloadUnopenedCount(context: Context): UUID {
    val request = OneTimeWorkRequest.Builder(DownloadUnopenedCountWorker::class.java)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    WorkManager.getInstance(context).enqueue(request)
    return request.id
}

fun Activity.downloadUnopenedCount(): UUID = downloadUnopenedCount(this)

/**
 * Returns null and enqueues nothing when the fragment has no activity.
 */
fun Fragment.downloadUnopenedCount(): UUID? = activity?.downloadUnopenedCount()
