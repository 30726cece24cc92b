/*
 * Pushes the stored user's profile plus device data to the server as background work, throttled by
 * the time of the last successful push. doWork reads that time from the settings DAO, sends the
 * main DAO's user synchronously, and on HTTP 200 records a new time and stores the returned user.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao

class UpdateUserSelfWorker(private val context: Context, params: WorkerParameters): Worker(context, params) {

    companion object {
        const val PARAMS_INPUT_FORCE = "force"
    }

    /**
     * Read lazily from the input data; an absent key gives false, so only callers that set
     * PARAMS_INPUT_FORCE bypass the throttle.
     */
    private val forceUpdate by lazy { params.inputData.getBoolean(PARAMS_INPUT_FORCE, false) }

    override fun doWork(): Result {

        val lastSelfUpdate = getSettingsDao().getLastSelfUpdate()
        // No stored time means an update is needed. With a threshold T, an update made T-5 ms ago
        // is skipped unless forced, while one made T+1 ms ago runs.
        val needToUpdate = if (lastSelfUpdate != null) {
            if ((System.currentTimeMillis() - lastSelfUpdate) > BuildConfig.MIN_TIME_BETWEEN_UPDATE_SELF || forceUpdate) {
                true
            } else {
                false
            }
        } else { true }

        val accessToken = currentSessionToken
        val currentUUID = (applicationContext as CardSnacksApplication).currentUnauthenticatedUUID

        if (needToUpdate) {

            // Without an unauthenticated UUID the work is retried later; when no update is needed
            // it ends as failure without a request.
            return if (currentUUID != null) {
                try {
                    // A missing user row still sends the request, with name, email and birthday
                    // all null.
                    val currentUser = getMainDao().userSync

                    val result = applicationContext.api.saveProfileWithDeviceData(
                        context,
                        currentUser?.first_name,
                        currentUser?.last_name,
                        currentUser?.email,
                        currentUser?.birthday,
                        accessToken,
                        (applicationContext as CardSnacksApplication?)?.currentPushToken
                    ).execute()

                    // Only exactly 200 counts as success. The time is marked even when the body is
                    // null.
                    return if (result.code() == 200) {
                        getSettingsDao().markSelfUpdate()
                        result.body()?.also { getMainDao().upsertUser(it) }
                        Result.success()
                    } else {
                        logEvent(applicationContext, "update_user_data_failed", result.errorBody()?.string())
                        Result.failure()
                    }
                } catch (ex: Exception) {
                    logExceptionEvent("update_user_data_failed", ex)
                    Result.failure()
                }
            } else { Result.retry() }
        } else { return Result.failure() }
    }
}
