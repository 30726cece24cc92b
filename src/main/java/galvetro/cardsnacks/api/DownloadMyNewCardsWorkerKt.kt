/*
 * Schedules one background run of DownloadMyNewCardsWorker through WorkManager, passing the
 * current time formatted by toISO8601 as its start date and requiring a connected network before
 * it runs.
 */
@file:JvmName("DownloadMyNewCardsWorkerKt")

package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.Date
import java.util.UUID
import galvetro.cardsnacks.utils.toISO8601

fun downloadMyNewCards(context: Context): UUID {
    val workId = WorkManager
        .getInstance(context)
        .run {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequest.Builder(DownloadMyNewCardsWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString(DownloadMyNewCardsWorker.PARAMS_INPUT_DATE_FROM, Date().toISO8601())
                        .build()
                )
                .setConstraints(constraints)
                .build()

            // Each call enqueues a new, separate request; nothing here checks for a download that
            // is already queued or running.
            this.enqueue(request)

            // The id is returned so callers can follow this request's status through WorkManager.
            request.id
        }

    return workId
}

fun Activity.downloadMyNewCards(): UUID = downloadMyNewCards(this)
