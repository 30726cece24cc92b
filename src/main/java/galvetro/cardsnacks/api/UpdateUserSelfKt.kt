/*
 * Enqueues an UpdateUserSelfWorker with a connected-network constraint and a boolean force input,
 * then returns the request id for tracking. The Activity and Fragment variants delegate to the
 * Context function.
 */
@file:JvmName("UpdateUserSelfKt")

package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.UUID

fun Activity.updateUserSelf(force: Boolean): UUID {
    return updateUserSelf(this, force)
}

/**
 * Returns null without enqueuing when the fragment has no activity.
 */
fun Fragment.updateUserSelf(force: Boolean): UUID? {
    return activity?.updateUserSelf(force)
}

fun updateUserSelf(context: Context, force: Boolean): UUID {
    val workManager = WorkManager.getInstance(context)
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    val request = OneTimeWorkRequest.Builder(UpdateUserSelfWorker::class.java)
        .setConstraints(constraints)
        .setInputData(Data.Builder().putBoolean("force", force).build())
        .build()
    workManager.enqueue(request)
    return request.id
}
