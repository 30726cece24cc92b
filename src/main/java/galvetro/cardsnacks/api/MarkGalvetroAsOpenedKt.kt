/*
 * Enqueues MarkGalvetroAsOpened with the card id as input data and a connected-network constraint,
 * then returns the request id. The Activity and Fragment variants both delegate to the Context
 * function.
 */
@file:JvmName("MarkGalvetroAsOpenedKt")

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

fun Activity.markGalvetroAsOpened(cardId: Int): UUID {
    return markGalvetroAsOpened(this, cardId)
}

/**
 * Returns null and enqueues nothing when the fragment has no activity.
 */
fun Fragment.markGalvetroAsOpened(cardId: Int): UUID? {
    return activity?.markGalvetroAsOpened(cardId)
}

fun markGalvetroAsOpened(context: Context, cardId: Int): UUID {
    val workManager = WorkManager.getInstance(context)
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    val request = OneTimeWorkRequest.Builder(MarkGalvetroAsOpened::class.java)
        .setInputData(Data.Builder().putInt(MarkGalvetroAsOpened.ARGS_CARDID, cardId).build())
        .setConstraints(constraints)
        .build()
    workManager.enqueue(request)
    return request.id
}
