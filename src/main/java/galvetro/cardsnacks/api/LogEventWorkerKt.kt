/*
 * Builds and enqueues LogEventWorker requests that wait for a network connection, returning the
 * request id. logEvent is the single core path. The exception and API-error variants turn their
 * argument into the data string, and the Activity, View, Worker and Fragment extensions only
 * supply a context. Fragment variants return null and enqueue nothing when the fragment has no
 * activity.
 */
package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import java.util.UUID
import retrofit2.Response

fun logExceptionEvent(context: Context, eventName: String, exception: Exception): UUID {
    // Calling toString on a null message yields the text "null", so an exception without a message
    // is logged with data "null".
    return logEvent(context, eventName, exception.message.toString())
}

fun logEvent(context: Context, eventName: String, data: String?): UUID {
    val workManager = WorkManager.getInstance(context)

    // run only if connected
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    // create work request
    val workRequest = OneTimeWorkRequest.Builder(LogEventWorker::class.java)
        .setInputData(androidx.work.Data.Builder()
            .putString("event_name", eventName)
            .putString("data", data)
            .build())
        .setConstraints(constraints)
        .build()

    workManager.enqueue(workRequest)

    return workRequest.id
}

fun <T> logAPICallErrorEvent(context: Context, eventName: String, apiResponse: Response<T>): UUID {
    // errorBody is null for a successful response, which gives null data. string() reads the whole
    // error body, so the caller cannot read it again afterwards.
    return logEvent(context, eventName, apiResponse.errorBody()?.string())
}

fun Activity.logEvent(eventName: String, data: String? = null): UUID {
    return logEvent(this, eventName, data)
}

fun Fragment.logEvent(eventName: String, data: String? = null): UUID? {
    return this.activity?.logEvent(eventName, data)
}

fun <T> View.logAPICallErrorEvent(eventName: String, apiResponse: Response<T>): UUID {
    return logEvent(context, eventName, apiResponse.errorBody()?.string())
}

fun View.logExceptionEvent(eventName: String, exception: Exception): UUID {
    return logExceptionEvent(context, eventName, exception)
}

fun <T> Worker.logAPICallErrorEvent(eventName: String, apiResponse: Response<T>): UUID {
    return logEvent(applicationContext, eventName, apiResponse.errorBody()?.string())
}

fun Worker.logExceptionEvent(eventName: String, exception: Exception): UUID {
    return logExceptionEvent(applicationContext, eventName, exception)
}

fun <T> Fragment.logAPICallErrorEvent(eventName: String, apiResponse: Response<T>): UUID? {
    return this.activity?.logEvent(eventName, apiResponse.errorBody()?.string())
}

fun Fragment.logExceptionEvent(eventName: String, exception: Exception): UUID? {
    return this.activity?.let { context ->
        logExceptionEvent(context, eventName, exception)
    }
}
