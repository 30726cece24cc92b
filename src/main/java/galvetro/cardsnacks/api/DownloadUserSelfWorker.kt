/*
 * Fetches the signed-in user from the API and stores it through the main DAO, reporting progress
 * as AppState values tagged SELFUSER. Each status change is posted to the UI thread handle rather
 * than set directly, because doWork runs on a WorkManager background thread. A "loading" state is
 * posted first, then exactly one of "idle" or "error". Every failure path returns Result.failure,
 * so the work is never retried.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.core.os.bundleOf
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getUiThread
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.room.getMainDao

class DownloadUserSelfWorker(context: Context, params: WorkerParameters) :
  Worker(context, params) {

  override fun doWork(): Result {
    val dao = getMainDao()

    // set state to loading
    getUiThread()?.post {
      val state = this@DownloadUserSelfWorker.getAppState()
      state?.value = AppState(AppStateConstants.SELFUSER, "loading")
    }

    val sessionToken = currentSessionToken
    return if (sessionToken != null) {
      try {
        // execute() is synchronous and blocks this worker thread until the response arrives or an
        // exception is thrown.
        val response = applicationContext.api.getCurrentUser(sessionToken).execute()
        // Only 200 counts as success; any other code, including other 2xx codes, posts an error.
        if (response.code() == 200) {
          val user = response.body()
          if (user != null) {
            dao.upsertUser(user)

            // set state to idle
            getUiThread()?.post {
              val state = this@DownloadUserSelfWorker.getAppState()
              state?.value = AppState(AppStateConstants.SELFUSER, "idle")
            }
            Result.success()
          } else {

            // set state to error
            getUiThread()?.post {
              val state = this@DownloadUserSelfWorker.getAppState()
              state?.value = AppState(AppStateConstants.SELFUSER, "error", bundleOf("error_message" to "user data not found"))
            }
            Result.failure()
          }
        } else {

          // set state to error
          getUiThread()?.post {
            val state = this@DownloadUserSelfWorker.getAppState()
            // Here error_message holds an Int, while the other branches store a String, so readers
            // of the bundle must accept both.
            state?.value = AppState(AppStateConstants.SELFUSER, "error", bundleOf("error_message" to response.code()))
          }
          Result.failure()
        }
      } catch (e: Exception) {

        // set state to error
        getUiThread()?.post {
          val state = this@DownloadUserSelfWorker.getAppState()
          // e.message may be null, in which case the bundle stores a null message.
          state?.value = AppState(AppStateConstants.SELFUSER, "error", bundleOf("error_message" to e.message))
        }
        Result.failure()
      }
    } else {

      // set state to error
      getUiThread()?.post {
        val state = this@DownloadUserSelfWorker.getAppState()
        state?.value = AppState(AppStateConstants.SELFUSER, "error", bundleOf("error_message" to "no_session_token"))
      }
      Result.failure()
    }
  }

}
