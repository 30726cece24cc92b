/*
 * Enqueues UploadAppsFlyerDataWorker as one-time work and returns its request id, which callers
 * can use to look the work up through WorkManager.
 */
@file:JvmName("UploadAppsFlyerDataWorkerKt")

package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.UUID

fun uploadAppsFlyerData(context: Context): UUID {

    val workManager = WorkManager.getInstance(context)
    // The work waits until a connected network is available before it runs.
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    val request = OneTimeWorkRequest
        .Builder(UploadAppsFlyerDataWorker::class.java)
        .setConstraints(constraints)
        .build()
    workManager.enqueue(request)
    return request.id
}

fun Activity.uploadAppsFlyerData(): UUID {
    return uploadAppsFlyerData(this)
}

/**
 * Returns null when the fragment has no activity, and in that case nothing is enqueued.
 */
fun Fragment.uploadAppsFlyerData(): UUID? {
    return activity?.uploadAppsFlyerData()
}
