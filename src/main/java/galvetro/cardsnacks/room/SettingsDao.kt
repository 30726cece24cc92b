/*
 * Stores app settings as string rows keyed by id in the settings table, and reads and saves the
 * config_variables row. Room generates the abstract queries. The helper methods build on get, set
 * and clear, turning typed values into text and removing the row when given null. Numeric getters
 * parse the stored text and fall back to a default or null when the row is missing or cannot be
 * parsed. isAllowedToSendCards checks the stored user's cohort limits against a requested card
 * count and reports each check to Mixpanel before it returns.
 */
package galvetro.cardsnacks.room

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import galvetro.cardsnacks.model.ConfigVariables
import galvetro.cardsnacks.utils.trackEvent

@Dao
abstract class SettingsDao {
    @Query("SELECT * FROM settings WHERE id = :id LIMIT 1")
    abstract fun getSetting(id: String): Setting?

    @Query("SELECT value FROM settings WHERE id = :id LIMIT 1")
    abstract fun getSettingValueAsync(id: String): LiveData<String>

    /**
     * Null means no row exists for this id, because the entity's value itself is non-null.
     */
    fun get(id: String): String? = getSetting(id)?.value

    /**
     * REPLACE turns the insert into an upsert, so a second set with the same id overwrites the
     * earlier value instead of failing on the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun setSetting(setting: Setting)

    fun set(id: String, value: String) = setSetting(Setting(id, value))

    @Query("DELETE FROM settings WHERE id = :id")
    abstract fun clear(id: String)

    /**
     * Only the exact text "true" reads as true, so "True" or "1" give false. A missing row gives
     * null.
     */
    fun getBoolean(id: String): Boolean? = get(id)?.let { it == "true" }

    /**
     * Null is stored as the absence of a row, so a later getBoolean returns null rather than
     * false.
     */
    fun setBoolean(id: String, value: Boolean?) {
        if (value != null)
            set(id, value.toString())
        else
            clear(id)
    }

    //Specific settings handling
    var unopenedCount: Int
        get() {
            // A missing row and non-numeric text both read as 0. For example, "abc" makes toInt
            // throw NumberFormatException and the catch returns 0.
            return try {
                get(KEY_UNOPENED_COUNT)?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
        }
        set(count) {
            set(KEY_UNOPENED_COUNT, count.toString())
        }

    /**
     * The list is stored comma-joined, so [a, b] becomes "a,b". An empty list stores an empty
     * string rather than clearing the row.
     */
    fun setCategoryParents(parents: List<String>?) {
        if (parents != null)
            set(KEY_CATEGORY_PARENTS, parents.joinToString(separator = ","))
        else
            clear(KEY_CATEGORY_PARENTS)
    }

    fun setRemainingInboxCards(count: Int?) {
        if (count != null)
            set(KEY_REMAINING_MOBIGRAMS_INBOX, count.toString())
        else
            clear(KEY_REMAINING_MOBIGRAMS_INBOX)
    }

    /**
     * Unlike the last-downloaded id getters, a missing or unparseable value gives null here, not a
     * default.
     */
    fun getRemainingInboxCards(): Int? {
        return try {
            get(KEY_REMAINING_MOBIGRAMS_INBOX)?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    fun setLastInboxDownloadedId(id: Int?) {
        if (id != null)
            set(KEY_LAST_DOWNLOADED_INBOX_ID, id.toString())
        else
            clear(KEY_LAST_DOWNLOADED_INBOX_ID)
    }

    fun setLastSentDownloadedId(id: Int?) {
        if (id != null)
            set(KEY_LAST_DOWNLOADED_SENT_ID, id.toString())
        else
            clear(KEY_LAST_DOWNLOADED_SENT_ID)
    }

    /**
     * Returns -1 when no id is stored or the stored text is not a number.
     */
    fun getLastInboxDownloadedId(): Int {
        return try {
            get(KEY_LAST_DOWNLOADED_INBOX_ID)?.toInt() ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    fun getLastSentDownloadedId(): Int {
        return try {
            get(KEY_LAST_DOWNLOADED_SENT_ID)?.toInt() ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    fun setRemainingSentCards(count: Int?) {
        if (count != null)
            set(KEY_REMAINING_MOBIGRAMS_SENT, count.toString())
        else
            clear(KEY_REMAINING_MOBIGRAMS_SENT)
    }

    fun getRemainingSentCards(): Int? {
        return try {
            get(KEY_REMAINING_MOBIGRAMS_SENT)?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A missing row or any exception while reading it counts as not uploaded.
     */
    fun isAppsFlyerDataUploaded(): Boolean {
        return try {
            getBoolean(
                KEY_APPSFLYER_DATA_UPLOADED
            ) ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun markAppsFlyerDataUploaded() {
        setBoolean(
            KEY_APPSFLYER_DATA_UPLOADED,
            true
        )
    }

    /**
     * Rebuilds the map written by setAppsFlyerData by removing the prefix from each row id. For
     * example, the row appsflyer_data_campaign becomes the key campaign.
     */
    fun getAppsFlyerDataMap(): Map<String, String> {
        return HashMap<String, String>().apply {
            getAppsFlyerData().forEach {
                put(it.id.replace(KEY_APPSFLYER_DATA_PREFIX, ""), it.value)
            }
        }
    }

    /**
     * The prefix constant is placed into the LIKE pattern at compile time, and the trailing %
     * matches ids that begin with it.
     */
    @Query("SELECT * FROM settings WHERE id LIKE '$KEY_APPSFLYER_DATA_PREFIX%'")
    abstract fun getAppsFlyerData(): List<Setting>

    /**
     * Each entry is written as its own prefixed row, and a null value is stored as an empty
     * string. Keys missing from a later map keep their old rows, and a null map writes nothing.
     */
    fun setAppsFlyerData(dataMap: Map<String, Any>?) {
        dataMap?.forEach {
            set("${KEY_APPSFLYER_DATA_PREFIX}${it.key}", it.value?.toString() ?: "")
        }
    }

    //Rate Nag
    fun shouldShowRateNag(): Boolean {
        // Unparseable text becomes 0 here, which the check below treats as a reason to show.
        val count = try {
            get(KEY_RATE_NAG_TRIES_COUNT)?.toInt()
        } catch (e: Exception) {
            0
        }

        // Shows when no count is stored, when the count is 0, or when it is 10 or more. For
        // example, after three calls to markRateNagShowTry the count is 3 and this returns false.
        return count == null || count == 0 || count >= 10
    }

    /**
     * A missing or unparseable count is read as 0, so the first call stores 1.
     */
    fun markRateNagShowTry() {
        val count = try {
            get(KEY_RATE_NAG_TRIES_COUNT)?.toInt()
        } catch (e: Exception) {
            null
        } ?: 0

        set(KEY_RATE_NAG_TRIES_COUNT, (count + 1).toString())
    }

    /**
     * Deleting the row makes shouldShowRateNag return true again.
     */
    fun clearRateNagCount() {
        clear(KEY_RATE_NAG_TRIES_COUNT)
    }

    //Sending Cards Limitations
    @Query("SELECT * FROM config_variables LIMIT 1")
    abstract fun getConfigVariablesAsync(): LiveData<ConfigVariables>

    /**
     * Returns null when the config_variables table has no rows.
     */
    @Query("SELECT * FROM config_variables LIMIT 1")
    abstract fun getConfigVariablesSync(): ConfigVariables?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveConfigVariables(confVar: ConfigVariables)

    /**
     * Decides whether the current user may send cardCount cards right now. Subscribers always may.
     * Everyone else must pass three cohort checks, and their results are tracked before returning.
     */
    fun isAllowedToSendCards(mixpanelAPI: MixpanelAPI?, cardCount: Int): Boolean {
        // With no stored user, sending is refused and nothing is tracked.
        val user = getMainDao().userSync ?: return false

        // Either subscription flag skips every limit check and the tracking event.
        if (user.is_super_subscribed || user.is_subscribed)
            return true

        // A missing cohort or an unparseable count is treated as zero, which fails the checks
        // below for any positive cardCount.
        var numberOfCardsRemaining = try {
            user.user_cohort?.number_of_cards_remaining_for_current_cycle
                ?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }

        var numberOfBatchesRemaining = try {
            user.user_cohort?.number_of_batches_remaining_for_current_cycle
                ?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }

        val maxNumberOfCardsPerBatch = user.user_cohort?.max_cards_per_batch ?: 0

        // Example: 5 cards left, 2 batches left, 3 cards allowed per batch and cardCount 4. The
        // first and second checks pass but the third fails, so the result is false.
        val firstTest = numberOfCardsRemaining >= cardCount
        val SecondTest = numberOfBatchesRemaining > 0
        val ThirdTest = maxNumberOfCardsPerBatch >= cardCount

        //Track the results of the sending limit tests
        trackEvent(
            mixpanelAPI, "isUserAllowedToSendCardsTestResults", bundleOf(
                Pair("number Of Contacts Selected", cardCount),
                Pair("number of cards remaining Test", if (firstTest) "Passed" else "Failed"),
                Pair("number Of Batches Remaining Test", if (SecondTest) "Passed" else "Failed"),
                Pair("number Of Cards Per Batch Allowed Test", if (ThirdTest) "Passed" else "Failed"),
                Pair("number Of Cards Remaining", numberOfCardsRemaining),
                Pair("number Of Batches Remaining", numberOfBatchesRemaining),
                Pair("number Of Cards Per Batch Allowed", maxNumberOfCardsPerBatch)
            )
        )

        // All three checks must pass. The event above is sent in either case.
        return firstTest && SecondTest && ThirdTest
    }

    /**
     * Stores wall-clock milliseconds since the epoch as text.
     */
    fun markCardEditorOpened() {
        set(KEY_CARD_EDITOR_OPENED_TIME, System.currentTimeMillis().toString())
    }

    /**
     * Returns null when the editor has never been marked or the stored text is not a number.
     */
    fun getCardEditorOpenedTime(): Long? {
        return try {
            get(KEY_CARD_EDITOR_OPENED_TIME)?.toLong()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Stores the current time in milliseconds as text, read back by getLastSelfUpdate.
     */
    fun markSelfUpdate() {
        set(KEY_LAST_SELF_UPDATE, System.currentTimeMillis().toString())
    }

    /**
     * Returns null when no self update is recorded or the stored text is not a number.
     */
    fun getLastSelfUpdate(): Long? {
        return try {
            get(KEY_LAST_SELF_UPDATE)?.toLong()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Records the current time so shouldShowTodaysReminders returns false until the next local
     * midnight.
     */
    fun markLastTodaysRemindersShown(){
        set(KEY_LAST_TODAYS_REMINDERS_SHOW, System.currentTimeMillis().toString())
    }

    /**
     * Returns true when the last recorded show time falls before the start of today in the
     * device's default time zone. A missing or bad value reads as 0, so the reminders show.
     */
    fun shouldShowTodaysReminders(): Boolean {
        val lastShown = try {
            get(KEY_LAST_TODAYS_REMINDERS_SHOW)?.toLong() ?: 0L
        } catch (e: Exception) {
            0L
        }

        // This first Calendar only supplies today's day, month and year. The second one is set to
        // midnight on that date and then replaces it.
        var todayMidnightMillis = Calendar.getInstance().apply {
            time = Date()
        }
        Calendar.getInstance().apply {
            set(Calendar.MILLISECOND, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.DAY_OF_MONTH, todayMidnightMillis.get(Calendar.DAY_OF_MONTH))
            set(Calendar.MONTH, todayMidnightMillis.get(Calendar.MONTH))
            set(Calendar.YEAR, todayMidnightMillis.get(Calendar.YEAR))
            todayMidnightMillis = this
        }

        // Example: shown yesterday at 23:00 gives true, and shown today at 00:05 gives false.
        return lastShown < todayMidnightMillis.timeInMillis
    }

    //Pending purchase
    fun setPendingPurchase(token: String, sku: String, orderId: String) {
        set(KEY_PENDING_PURCHASE_TOKEN, token)
        set(KEY_PENDING_PURCHASE_SKU, sku)
        set(KEY_PENDING_PURCHASE_ORDERID, orderId)
    }

    /**
     * Removes all three keys, so getPendingPurchase returns null afterwards.
     */
    fun clearPendingPurchase() {
        clear(KEY_PENDING_PURCHASE_TOKEN)
        clear(KEY_PENDING_PURCHASE_SKU)
        clear(KEY_PENDING_PURCHASE_ORDERID)
    }

    /**
     * Returns a purchase only when all three fields are stored. If any one is missing, the result
     * is null.
     */
    fun getPendingPurchase(): Triple<String, String, String>? {
        val token = get(KEY_PENDING_PURCHASE_TOKEN)
        val sku = get(KEY_PENDING_PURCHASE_SKU)
        val orderId = get(KEY_PENDING_PURCHASE_ORDERID)

        return if (token != null && sku != null && orderId != null) {
            Triple(token, sku, orderId)
        } else null
    }

    //Unregistered users UUID
    fun getUnauthenticatedUUID(): String? = get(KEY_UNAUTHENTICATED_UUID)

    /**
     * Overwrites any UUID stored earlier under the same key.
     */
    fun setUnauthenticatedUUID(uuid: String) {
        set(KEY_UNAUTHENTICATED_UUID, uuid)
    }

    /**
     * Row ids used in the settings table. Changing a value leaves rows already stored under the
     * old id unread.
     */
    companion object {
        const val KEY_UNOPENED_COUNT = "unopened_count"
        const val KEY_CATEGORY_PARENTS = "category_parents"
        const val KEY_REMAINING_MOBIGRAMS_INBOX = "remaining_mobigrams_inbox"
        const val KEY_REMAINING_MOBIGRAMS_SENT = "remaining_mobigrams_sent"
        const val KEY_LAST_DOWNLOADED_INBOX_ID = "last_downloaded_inbox_id"
        const val KEY_LAST_DOWNLOADED_SENT_ID = "last_downloaded_sent_id"
        const val KEY_APPSFLYER_DATA_UPLOADED = "appsflyer_data_uploaded"
        const val KEY_APPSFLYER_DATA_PREFIX = "appsflyer_data_"
        const val KEY_RATE_NAG_TRIES_COUNT = "rate_nag_count"
        const val KEY_CARD_EDITOR_OPENED_TIME = "card_editor_opened_time"
        const val KEY_LAST_SELF_UPDATE = "last_self_update"
        const val KEY_PENDING_PURCHASE_TOKEN = "pending_purchase_token"
        const val KEY_PENDING_PURCHASE_SKU = "pending_purchase_sku"
        const val KEY_PENDING_PURCHASE_ORDERID = "pending_purchase_orderid"
        const val KEY_UNAUTHENTICATED_UUID = "unauthenticated_uuid"
        const val KEY_ONBOARDING_CONTACTS = "onboarding_contacts"
        const val KEY_ONBOARDING_CARDEDITOR = "onboarding_cardeditor"
        const val KEY_ONBOARDING_PAGEEDITOR = "onboarding_pageeditor"
        const val KEY_ONBOARDING_MAINSCREEN = "onboarding_mainscreen"
        const val KEY_LAST_TODAYS_REMINDERS_SHOW = "last_todays_reminders_show"
    }
}
