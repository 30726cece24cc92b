/*
 * Enqueues a one-time MarkAppAsOpened job that WorkManager starts only while a network connection
 * is available. It returns the request id so callers can observe or cancel the job.
 */
@file:JvmName("MarkAppAsOpenedKt")

package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.UUID

/**
 * Passes the activity itself as the context.
 */
fun Activity.markAppAsOpened(): UUID {
    return markAppAsOpened(this)
}

fun markAppAsOpened(context: Context): UUID {
    val workManager = WorkManager.getInstance(context)
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    val request = OneTimeWorkRequest.Builder(MarkAppAsOpened::class.java)
        .setConstraints(constraints)
        .build()
    workManager.enqueue(request)
    return request.id
}
