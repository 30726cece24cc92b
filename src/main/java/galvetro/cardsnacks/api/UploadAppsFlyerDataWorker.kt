/*
 * Uploads the AppsFlyer attribution map from settings to the server once, as retryable background
 * work. The settings DAO holds both the map and an uploaded flag; the flag is set only after a 2xx
 * reply, and later runs then return success without a request.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.room.getSettingsDao

class UploadAppsFlyerDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {

        val alreadyUploaded = getSettingsDao().isAppsFlyerDataUploaded()
        val map = getSettingsDao().getAppsFlyerDataMap()

        val accessToken = currentSessionToken
        val currentUUID = (applicationContext as CardSnacksApplication).currentUnauthenticatedUUID

        // An empty map or a missing unauthenticated UUID leads to retry, so the work waits for
        // both rather than ending.
        if (map.isNotEmpty() && currentUUID != null) {
            return if (alreadyUploaded) {
                Result.success()
            } else {
                try {
                    val result = applicationContext.api.uploadAppsFlyerData(accessToken, currentUUID, map).execute()
                    // Any 2xx code, for example 204, marks the data uploaded; other codes and
                    // thrown exceptions are logged and retried.
                    return if (result.code() in 200..299) {
                        getSettingsDao().markAppsFlyerDataUploaded()
                        Result.success()
                    } else {
                        logEvent(applicationContext, "update_user_appsflyerInfo_failed", result.errorBody()?.string())
                        Result.retry()
                    }
                } catch (ex: Exception) {
                    logExceptionEvent("update_user_appsflyerInfo_failed", ex)
                    Result.retry()
                }
            }
        } else { return Result.retry() }
    }
}
