/*
 * Background job that sends the stored user profile and device data to the server, then fetches
 * configuration variables and stores them. It runs at most once per
 * BuildConfig.MIN_TIME_BETWEEN_UPDATE_SELF interval unless forced, timed from the settings DAO's
 * last-update record. Only when both calls return 200 does it save the variables, post
 * CONF_VARS_UPDATED as app state, record the update time and upsert the returned user. A failed
 * profile call ends the work; an exception during the config fetch is retried.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.getUiThread
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.User
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import retrofit2.Response

/**
 * Updates the current user and retrieves the configuration variables.
 */
class UpdateUserOrAnonWithConfigVarsWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Forces the update.
     */
    private val forceUpdate by lazy {
        // Defaults to false when the input carries no force key.
        params.inputData.getBoolean(PARAMS_INPUT_FORCE, false)
    }

    override fun doWork(): Result {
        val lastUpdate = getSettingsDao().getLastSelfUpdate()
        // With no recorded update it always proceeds. Otherwise the elapsed milliseconds must
        // exceed the minimum interval, or force must be set. For example, with an interval of
        // 3,600,000 and a last update 600,000 ms ago, 600000 > 3600000 is false, so only a forced
        // run goes on.
        val canUpdate = if (lastUpdate != null) {
            (System.currentTimeMillis() - lastUpdate > BuildConfig.MIN_TIME_BETWEEN_UPDATE_SELF || forceUpdate)
        } else {
            true
        }
        val mainDao = getMainDao()
        val sessionToken = currentSessionToken
        val uuid = (applicationContext as CardSnacksApplication).currentUnauthenticatedUUID

        val api: CardSnacksAPICalls = applicationContext.api

        return if (canUpdate) {
            // The config call needs the UUID, so without it the work retries before any profile
            // data is sent.
            if (uuid == null) {
                Result.retry()
            } else {
                try {
                    // A missing stored user sends null for every profile field.
                    val storedUser = getMainDao().userSync
                    val call = api.saveProfileWithDeviceData(
                        context,
                        storedUser?.first_name,
                        storedUser?.last_name,
                        storedUser?.email,
                        storedUser?.birthday,
                        sessionToken,
                        (applicationContext as CardSnacksApplication?)?.currentPushToken
                    )
                    val response: Response<User> = call.execute()
                    if (response.code() == 200) {
                        try {
                            val configVariablesCall = api.getConfigVariables(sessionToken, uuid!!)
                            val responseConfigVars = configVariablesCall.execute()
                            if (responseConfigVars.code() == 200) {
                                responseConfigVars.body()?.let {
                                    getSettingsDao().saveConfigVariables(
                                        it
                                    )
                                }
                                // The app state change is posted to the UI thread, and nothing is
                                // posted when getUiThread returns null.
                                getUiThread()?.post {
                                    getAppState()?.value = AppState(AppStateConstants.CONF_VARS_UPDATED)
                                }
                                // The timestamp is written only after full success, so failed runs
                                // do not hold back the next attempt.
                                getSettingsDao().markSelfUpdate()
                                // The user returned by the profile call is saved only after the
                                // config step has also succeeded.
                                response.body()?.let { mainDao.upsertUser(it) }
                                Result.success()
                            } else {
                                logEvent(applicationContext, "retrieve_config_vars_failed", responseConfigVars.errorBody()?.string())
                                Result.failure()
                            }
                        } catch (e: Exception) {
                            logExceptionEvent(applicationContext, "retrieve_config_vars_failed", e)
                            Result.retry()
                        }
                    } else {
                        logEvent(applicationContext, "update_user_data_failed", response.errorBody()?.string())
                        Result.failure()
                    }
                } catch (e: Exception) {
                    logExceptionEvent(applicationContext, "update_user_data_failed", e)
                    Result.failure()
                }
            }
        } else {
            // A run blocked by the interval check reports failure, not success.
            return Result.failure()
        }
    }

    companion object {
        const val PARAMS_INPUT_FORCE = "force"
    }

}
