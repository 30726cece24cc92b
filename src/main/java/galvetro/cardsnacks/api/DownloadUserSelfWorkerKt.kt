/*
 * Enqueues a one-time DownloadUserSelfWorker that waits for a network connection, and returns the
 * request id so callers can observe the work through WorkManager. The Activity and Fragment
 * wrappers only supply the context.
 */
package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.UUID

fun downloadUserSelf(context: Context): UUID {
    val workManager = WorkManager.getInstance(context)

    // run only if connected
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    // create work request
    val workRequest = OneTimeWorkRequest.Builder(DownloadUserSelfWorker::class.java)
        .setConstraints(constraints)
        .build()

    workManager.enqueue(workRequest)

    return workRequest.id
}

fun Activity.downloadUserSelf(): UUID {
    return downloadUserSelf(this)
}

fun Fragment.downloadUserSelf(): UUID? {
    // Returns null and enqueues nothing when the fragment is not attached to an activity.
    return this.activity?.downloadUserSelf()
}
