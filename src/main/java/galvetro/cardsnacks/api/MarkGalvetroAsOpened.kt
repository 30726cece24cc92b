/*
 * Background job that reports one card as opened, reading the card id from the work input and
 * sending it with the session token. With no token or a non-positive id it ends as success without
 * calling the server. Only HTTP 201 succeeds; other codes and exceptions fail without retry.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.currentSessionToken

/**
 * Marks galvetro as open.
 */
class MarkGalvetroAsOpened(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * The card id.
     */
    private val cardId by lazy {
        // Yields -1 when the key is absent, which fails the cardId > 0 check in doWork.
        params.inputData.getInt(ARGS_CARDID, -1)
    }

    override fun doWork(): Result {
        val token = currentSessionToken
        return if (token != null && cardId > 0) {
            try {
                val api = applicationContext.api
                val call = api.markGalvetroAsOpened(token, cardId)
                val response = call.execute()

                if (response.code() == 201) {
                    Result.success()
                } else Result.failure()
            } catch (e: Exception) {
                Result.failure()
            }
        } else {
            Result.success()
        }
    }

    companion object {
        const val ARGS_CARDID = "cardId"
    }
}
