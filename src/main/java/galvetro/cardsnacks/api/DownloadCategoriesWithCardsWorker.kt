/*
 * Refreshes the category list and every category's cards from the API inside a WorkManager job,
 * stores them through the main DAO and prunes rows the server no longer returns. The worker first
 * compares a cache timestamp with a minimum interval; if the data is still fresh, it only reports
 * idle. Progress is shown by posting AppState values (loading, idle, error) for
 * CATEGORIES_WITH_CARDS through the UI thread handler. The timestamp is written only after a 200
 * category response with no failed card request, so any failure makes the next run download
 * everything again. The top-level functions enqueue the worker with a network constraint and
 * return its request id.
 */
package galvetro.cardsnacks.api

import android.app.Activity
import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker
import java.util.UUID
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.getUiThread
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getCacheDao
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao

class DownloadCategoriesWithCardsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        /**
         * Cache DAO key that stores the time of the last complete download.
         */
        const val CACHE_NAME = "cardsWithCategories"
    }


    override fun doWork(): Result {
        // A missing cache entry counts as time 0, so a first run is treated as long overdue.
        val lastCategoriesDownload = getCacheDao().getCache(CACHE_NAME) ?: 0L
        // Only refresh when the cached data is older than the configured minimum interval
        if (System.currentTimeMillis() - lastCategoriesDownload > BuildConfig.MIN_TIME_BETWEEN_CATEGORIES_REFRESH) {

            // State updates go through the UI thread handler; if it is null, the update is skipped
            // and the download still runs.
            val mainHandler = getUiThread()
            mainHandler?.post(Runnable {
                getAppState()?.value = AppState(id = AppStateConstants.CATEGORIES_WITH_CARDS, value = "loading")
            })
            try {
                // execute() is synchronous, which works here because doWork runs on the worker's
                // background thread.
                val resultE = applicationContext.api.getCategories(currentSessionToken).execute()

                if (resultE.code() == 200) {
                    val categories = resultE.body()?.categories
                    // A 200 response with null or empty categories skips storage and pruning but
                    // still reports idle and stamps the cache.
                    if (!categories.isNullOrEmpty()) {
                        getMainDao().insertCategories(categories)
                        getSettingsDao().setCategoryParents(resultE.body()?.parent_category_names)
                        for (category in categories) {
                            try {
                                // Cards are fetched with one request per category, in the order
                                // the categories arrived.
                                val result = applicationContext.api.getMobigramsByCategorySlug(category.category_slug, currentSessionToken).execute()
                                if (result.code() == 200) {
                                    val list = result.body()?.cards
                                    if (!list.isNullOrEmpty()) {
                                        // downloadOrder keeps the server's order, so the third
                                        // card in a list gets 2.
                                        var count = 0
                                        for (item in list) {
                                            item.category_slug = category.category_slug
                                            item.downloadOrder = count
                                            item.cardType = Card.CARD_TYPE_MAIN_SCREEN
                                            count++
                                        }
                                        getMainDao().insertCards(list)
                                        // Pruning is limited to this category's slug. An empty
                                        // card list skips both insert and prune, so the category's
                                        // old cards stay.
                                        getMainDao().deleteCardsNotIn(list.map { it.id }, category.category_slug)
                                    }

                                } else {
                                    logEvent(applicationContext, "loading_cards_for_category_failed", result.errorBody()?.string())
                                    // Leaves without a cache timestamp. Categories and the cards
                                    // of earlier categories that were already written stay stored.
                                    return Result.failure()
                                }

                            } catch (e: Exception) {
                                // An exception for one category is logged and, like a failed
                                // response, leaves the worker before the cache timestamp is set.
                                logExceptionEvent("loading_cards_for_category_failed", e)
                                return Result.failure()
                            }


                        }

                        // Runs only after every category's cards were fetched, so a failed run
                        // never drops categories.
                        getMainDao().deleteCategoriesNotIn(categories.map {
                            it.category_slug
                        })

                        // Removes cards whose slug is not in the new category list, covering
                        // categories the server dropped.
                        getMainDao().deleteCardsNotInCategories(categories.map {
                            it.category_slug
                        })
                    }

                    val mainHandler = getUiThread()
                    mainHandler?.post(Runnable {
                        getAppState()?.value = AppState(id = AppStateConstants.CATEGORIES_WITH_CARDS, value = "idle")
                    })

                    getCacheDao().setCacheToNow(CACHE_NAME)
                    return Result.success()

                } else {
                    // The error state carries the HTTP status code under error_message.
                    val mainHandler = getUiThread()
                    mainHandler?.post(Runnable {
                        getAppState()?.value = AppState(id = AppStateConstants.CATEGORIES_WITH_CARDS, value = "error", params = bundleOf("error_message" to resultE.code()))
                    })

                    logEvent(applicationContext, "get_home_categories_failed", resultE.errorBody()?.string())
                }


            } catch (e: Exception) {
                val mainHandler = getUiThread()
                mainHandler?.post(Runnable {
                    getAppState()?.value = AppState(id = AppStateConstants.CATEGORIES_WITH_CARDS, value = "error", params = bundleOf("error_message" to e.message))
                })
                logExceptionEvent("get_home_categories_failed", e)
            }



            // Reached after a non-200 category response or any exception in the download.
            return Result.failure()

        } else {
            // Data is still fresh, so nothing is fetched and the job counts as successful.
            val mainHandler = getUiThread()
            mainHandler?.post(Runnable {
                getAppState()?.value = AppState(id = AppStateConstants.CATEGORIES_WITH_CARDS, value = "idle")
            })
            return Result.success()
        }
    }
}


/**
 * Because of the CONNECTED constraint, WorkManager holds the job until a network is available. The
 * returned id lets callers observe the work.
 */
fun downloadCategoriesWithCards(context: Context): UUID {
    val workManager = WorkManager.getInstance(context)
    val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    val request =
            OneTimeWorkRequest.Builder(DownloadCategoriesWithCardsWorker::class.java)
                    .setConstraints(constraints)
                    .build()


    workManager.enqueue(request)

    return request.id
}

fun Activity.downloadCategoriesWithCards(): UUID {
    return downloadCategoriesWithCards(this)
}

/**
 * Returns null when the fragment is not attached to an activity.
 */
fun Fragment.downloadCategoriesWithCards(): UUID? {
    return this.activity?.downloadCategoriesWithCards()
}
