/*
 * Fetches the signed-in user's cards from the API in the background, splits them into inbox and
 * sent by comparing each sender with the locally stored user, and saves them to the database.
 * Progress goes to the shared MY_CARDS app state as loading, then idle or error, each time posted
 * to the UI thread. The companion RUNNING flag is set on entry and cleared before each return
 * inside doWork.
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
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao

class DownloadMyNewCardsWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Read lazily from the input data; the download goes ahead only when this value and a session
     * token are both present, otherwise the final branch reports an error.
     */
    private val from: String? by lazy { params.inputData.getString(PARAMS_INPUT_DATE_FROM) }

    companion object {
        const val PARAMS_INPUT_DATE_FROM = "data_from"

        /**
         * Process-wide and not synchronized; it reads true from the start of doWork until just
         * before one of its returns.
         */
        var RUNNING = false
    }

    override fun doWork(): Result {
        RUNNING = true
        val dao = getMainDao()

        // Posted rather than assigned directly because doWork runs off the main thread.
        getUiThread()?.post {
            getAppState()?.value = AppState(
                AppStateConstants.MY_CARDS,
                "loading"
            )
        }

        val sessionToken = currentSessionToken

        if (sessionToken != null && from != null) {
            try {
                val response = applicationContext.api
                    .getMyCards(sessionToken)
                    .execute()

                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // goes to the error branch with the numeric code as the message.
                if (response.code() == 200) {
                    // сохранение полученных данных в БД
                    val results = response.body()

                    // A null or empty body still ends as success with an idle state.
                    if (!results.isNullOrEmpty()) {
                        val myUser = dao.userSync

                        // Split by sender: with a local user id of 5, a card from sender 7 becomes
                        // inbox and a card from sender 5 becomes sent; if no user is stored, only
                        // cards with a null sender_id count as sent.
                        val myReceivedCards = results.filter { it != null && it.sender_id != myUser?.id }
                        val mySentCards =
                            results.filter { it != null && it.sender_id == myUser?.id }

                        myReceivedCards.onEach { it.cardType = Card.CARD_TYPE_INBOX }
                        mySentCards.onEach { it.cardType = Card.CARD_TYPE_SENT }

                        // Массив полученных карточек, которые нужно сохранить в БД
                        val cardsToSave = arrayListOf<Card>().apply {
                            this.addAll(myReceivedCards)
                            this.addAll(mySentCards)
                        }

                        dao.insertCards(cardsToSave)
                    }

                    getUiThread()?.post {
                        getAppState()?.value = AppState(AppStateConstants.MY_CARDS, "idle")
                    }

                    RUNNING = false
                    return Result.success()
                } else {
                    getUiThread()?.post {
                        getAppState()?.value = AppState(
                            AppStateConstants.MY_CARDS,
                            "error",
                            bundleOf("error_message" to response.code())
                        )
                    }

                    RUNNING = false
                    return Result.failure()
                }
            } catch (e: Exception) {
                getUiThread()?.post {
                    getAppState()?.value = AppState(
                        AppStateConstants.MY_CARDS,
                        "error",
                        bundleOf("error_message" to e.message)
                    )
                }

                RUNNING = false
                return Result.failure()
            }
        }

        // Reached only when the session token or the start date is missing.
        getUiThread()?.post {
            getAppState()?.value = AppState(
                AppStateConstants.MY_CARDS,
                "error",
                bundleOf("error_message" to "no_session_token or date from")
            )
        }

        RUNNING = false
        return Result.failure()
    }
}
