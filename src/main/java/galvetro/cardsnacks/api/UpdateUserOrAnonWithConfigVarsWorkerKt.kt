/*
 * Enqueues UpdateUserOrAnonWithConfigVarsWorker under a connected-network constraint and returns
 * the request id. It passes force under the worker's PARAMS_INPUT_FORCE key, which lets the worker
 * bypass its minimum-interval check. The Activity and Fragment variants delegate to the Context
 * function.
 */
@file:JvmName("UpdateUserOrAnonWithConfigVarsWorkerKt")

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

/**
 * Update the user or anon and retrieve the config vars.
 */
fun Activity.updateUserOrAnonWithConfigVarsWorker(force: Boolean): UUID {
    return updateUserOrAnonWithConfigVarsWorker(this, force)
}

/**
 * Returns null and enqueues nothing when the fragment is not attached to an activity.
 */
fun Fragment.updateUserOrAnonWithConfigVarsWorker(force: Boolean): UUID? {
    return activity?.updateUserOrAnonWithConfigVarsWorker(force)
}

/**
 * Each call enqueues a new independent request; nothing here merges repeated calls.
 */
fun updateUserOrAnonWithConfigVarsWorker(context: Context, force: Boolean): UUID {
    val workManager = WorkManager.getInstance(context)
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    val request = OneTimeWorkRequest.Builder(UpdateUserOrAnonWithConfigVarsWorker::class.java)
        .setConstraints(constraints)
        .setInputData(Data.Builder().putBoolean(UpdateUserOrAnonWithConfigVarsWorker.PARAMS_INPUT_FORCE, force).build())
        .build()
    workManager.enqueue(request)
    return request.id
}
