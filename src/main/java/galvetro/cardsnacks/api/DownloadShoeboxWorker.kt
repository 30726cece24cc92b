/*
 * Fetches one page of inbox or sent cards in the background, stores it through the main DAO and
 * records the paging cursor and remaining count in the settings DAO. A caller enqueues it with
 * Context.downloadShoeboxCards, or the Fragment form, which passes type, include404 and beforeId
 * as input data. doWork raises the matching running flag, publishes LOADING, makes the call,
 * stores on success and ends on IDLE or ERROR. The flag is lowered in finally. States reach the
 * shared app state on the UI thread, posted by publish.
 */
package galvetro.cardsnacks.api

import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.getUiThread
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.InboxResponse
import galvetro.cardsnacks.model.SentResponse
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import java.util.UUID

/**
 * Downloads one page of the inbox (type 0) or of the sent cards (type 1). The first page replaces
 * the stored list; later pages, asked for with the lowest id already stored, are added to it.
 * Progress is published as AppState 11 (inbox) or 12 (sent).
 */
class DownloadShoeboxWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val ARGS_TYPE = "type"
        const val ARGS_INCLUDE_404 = "include404"
        const val ARGS_BEFORE_ID = "beforeId"

        @Volatile var INBOX_RUNNING = false
        @Volatile var SENT_RUNNING = false
    }

    override fun doWork(): Result {
        // Only a type of 0, or a missing type, means inbox; 1 or any other value means sent.
        val inbox = inputData.getInt(ARGS_TYPE, 0) == 0
        // The default -1, and any id of 0 or below, become null. Null marks the first page, which
        // replaces the stored list.
        val beforeId = inputData.getInt(ARGS_BEFORE_ID, -1).takeIf { it > 0 }
        val stateId = if (inbox) AppStateConstants.INBOX else AppStateConstants.SENT
        // Without a session token the work fails before any state is published or flag is raised.
        val token = currentSessionToken ?: return Result.failure()

        // The flag stays raised from here until the finally block, covering both the request and
        // the storing.
        setRunning(inbox, true)
        publish(AppState(stateId, AppStateConstants.LOADING))
        try {
            val response = if (inbox) applicationContext.api.getInboxCards(token, beforeId).execute()
                else applicationContext.api.getSentCards(token, beforeId).execute()
            when (response.code()) {
                // Received or sent cards are joined with scheduled ones, and a null list counts as
                // empty. A null body or another body type stores nothing but still ends as IDLE.
                200 -> when (val body = response.body()) {
                    is InboxResponse -> store(inbox, beforeId == null, body.received.orEmpty() + body.scheduled.orEmpty(), body.mobigrams_remaining)
                    is SentResponse -> store(inbox, beforeId == null, body.sent.orEmpty() + body.scheduled.orEmpty(), body.mobigrams_remaining)
                }
                // No cards at all: with include404 the stored list is emptied to match
                404 -> if (inputData.getBoolean(ARGS_INCLUDE_404, false) && beforeId == null) store(inbox, true, emptyList(), 0)
                else -> {
                    // Any other status fails with the code as the message, e.g. "500".
                    publish(AppState(stateId, AppStateConstants.ERROR, bundleOf(AppStateConstants.PARAMS_ERROR_MESSAGE to response.code().toString())))
                    return Result.failure()
                }
            }
            // Reached after 200 and after 404, whether or not the 404 emptied the list.
            publish(AppState(stateId, AppStateConstants.IDLE))
            return Result.success()
        } catch (e: Exception) {
            // Network and database exceptions both end here as ERROR with the exception's message.
            publish(AppState(stateId, AppStateConstants.ERROR, bundleOf(AppStateConstants.PARAMS_ERROR_MESSAGE to e.message)))
            return Result.failure()
        } finally {
            // Runs on every path out of the try: success, failure and exception.
            setRunning(inbox, false)
        }
    }

    /**
     * Tags the cards, clears the old list on the first page, inserts, then moves the cursor. With
     * ids 40, 37 and 52 the cursor becomes 37, and the next page asks for cards before 37. An
     * empty later page leaves the cursor unchanged. An empty first page sets it to null. The
     * remaining count is written on every call, null included.
     */
    private fun store(inbox: Boolean, firstPage: Boolean, cards: List<Card>, remaining: Int?) {
        val mainDao = getMainDao()
        val settingsDao = getSettingsDao()
        // The type is set before the insert so the rows can be told apart by the type-specific
        // deletes.
        cards.forEach { it.cardType = if (inbox) Card.CARD_TYPE_INBOX else Card.CARD_TYPE_SENT }
        if (firstPage) {
            // Only cards of this type are deleted; the other shoebox keeps its rows.
            if (inbox) mainDao.deleteInboxCards() else mainDao.deleteSentCards()
        }
        mainDao.insertCards(cards)
        val lowestId = cards.minOfOrNull { it.id }
        if (inbox) {
            if (lowestId != null || firstPage) settingsDao.setLastInboxDownloadedId(lowestId)
            settingsDao.setRemainingInboxCards(remaining)
        } else {
            if (lowestId != null || firstPage) settingsDao.setLastSentDownloadedId(lowestId)
            settingsDao.setRemainingSentCards(remaining)
        }
    }

    private fun setRunning(inbox: Boolean, running: Boolean) {
        if (inbox) INBOX_RUNNING = running else SENT_RUNNING = running
    }

    private fun publish(state: AppState) {
        // When getUiThread returns null, the state is dropped.
        getUiThread()?.post { getAppState()?.value = state }
    }
}

/**
 * The request waits until a network is connected. The returned id lets the caller follow this work
 * in WorkManager.
 */
fun Context.downloadShoeboxCards(type: Int, include404: Boolean, beforeId: Int = -1): UUID {
    val request = OneTimeWorkRequest.Builder(DownloadShoeboxWorker::class.java)
        .setInputData(Data.Builder()
            .putInt(DownloadShoeboxWorker.ARGS_TYPE, type)
            .putBoolean(DownloadShoeboxWorker.ARGS_INCLUDE_404, include404)
            .putInt(DownloadShoeboxWorker.ARGS_BEFORE_ID, beforeId)
            .build())
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    WorkManager.getInstance(this).enqueue(request)
    return request.id
}

/**
 * Returns null and downloads nothing when the fragment is not attached.
 */
fun Fragment.downloadShoeboxCards(type: Int, include404: Boolean, beforeId: Int = -1): UUID? =
    context?.downloadShoeboxCards(type, include404, beforeId)
