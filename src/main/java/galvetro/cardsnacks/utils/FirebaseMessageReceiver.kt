/*
 * Receives Firebase Cloud Messaging pushes, turns each message's data map into one of the
 * CardSnackPushMessage types, and posts it as a system notification whose tap target depends on
 * that type. onMessageReceived reads the badge, message and details fields and picks the type from
 * the "category" key. It stores the badge as the unopened count, then calls launchNotification. A
 * specific-card message first checks that its card is in the local database, and fetches it from
 * the API on the application's background thread when it is absent. launchNotification creates a
 * channel named after the message class, builds the PendingIntent and posts the notification under
 * the message's own notification id.
 */
package galvetro.cardsnacks.utils

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.room.CardSnacksDatabase
import org.jetbrains.anko.notificationManager

class FirebaseMessageReceiver : FirebaseMessagingService() {
    /**
     * Lazy, so that application is read on first use, after the service has been attached to its
     * context, and not while the instance is being constructed.
     */
    private val notificationManager: NotificationManager by lazy { application.notificationManager }

    /**
     * Keeps the latest token on the application object; the nullable cast lets a null application
     * pass, and then nothing is stored.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        (application as CardSnacksApplication?)?.currentPushToken = token
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val database = CardSnacksDatabase.getInstance()
        val app = application as CardSnacksApplication?
        val badgeNumber = try {
            // A missing key gives null, and a value toInt rejects, such as "abc" or "3.5", throws
            // and is turned into null by the catch, so a bad badge never aborts handling of the
            // message.
            message.data[MESSAGE_BADGE]?.toInt()
        } catch (err: Exception) {
            null
        }
        val actualMessage = message.data[MESSAGE_MESSAGE]
        val details = message.data[MESSAGE_DETAILS]
        // This check has to come before the inner when, which would map every "unopened" message
        // to CardSnackPushMessageUnopened; for example type "unopened" with details "multiple"
        // becomes CardSnackPushMessageUnopenedMultiple.
        val parsedMessage = when {
            message.data[MESSAGE_TYPE] == MESSAGE_TYPE_UNOPENED && details == MESSAGE_ARGS_MULTIPLE ->
                CardSnackPushMessageUnopenedMultiple(badgeNumber, actualMessage)

            else -> {
                when (message.data[MESSAGE_TYPE]) {
                    MESSAGE_TYPE_UNOPENED -> CardSnackPushMessageUnopened.build(badgeNumber, actualMessage, message.data)
                    MESSAGE_TYPE_CATEGORY -> CardSnackPushMessageCategory.build(badgeNumber, actualMessage, message.data)
                    MESSAGE_TYPE_BLAST -> CardSnackPushMessageBlast(badgeNumber, actualMessage)
                    MESSAGE_TYPE_REMINDER -> CardSnackPushMessageReminder.build(badgeNumber, actualMessage)
                    MESSAGE_TYPE_SPECIFIC_CARD -> CardSnackPushMessageSpecificCard.build(badgeNumber, actualMessage, message.data)
                    MESSAGE_TYPE_NEW_GALVETRO -> CardSnackPushMessageNewGalvetro(badgeNumber, actualMessage)

                    else -> CardSnackPushMessageDefault(badgeNumber, actualMessage)
                }
            }
        }

        // The stored count is overwritten only when a badge parsed, and a badge of 0 is written
        // too; an absent or bad badge leaves the previous count.
        badgeNumber?.let { database.settingsDao.unopenedCount = it }
        when (parsedMessage) {
            is CardSnackPushMessageSpecificCard -> {
                // A specific-card message without a card id shows no notification at all.
                parsedMessage.cardId?.let { cardId ->
                    app?.bgThread?.post {
                        // Runs on the background thread because getCardSync and execute() block;
                        // if app is null nothing is posted and no notification appears.
                        with(database.mainDao) {
                            // A card already in the database is shown at once; otherwise the
                            // notification waits for a successful fetch and insert.
                            if (getCardSync(cardId) != null) {
                                launchNotification(parsedMessage)
                            } else {
                                try {
                                    val cardResponse = app.api.getSpecificCard(parsedMessage.cardId).execute()
                                    // Only exactly 200 counts as success; any other code,
                                    // including other 2xx codes, is logged with the error body and
                                    // shows nothing.
                                    if (cardResponse.code() == 200) {
                                        // A 200 response with a null body neither inserts nor
                                        // notifies, and nothing is logged.
                                        cardResponse.body()?.let {
                                            insertCard(it)
                                            launchNotification(parsedMessage)
                                        }
                                    } else {
                                        logEvent(this@FirebaseMessageReceiver, "get_specific_card_failed", cardResponse.errorBody()?.string())
                                    }
                                } catch (err: Exception) {
                                    // Network or parsing failures are logged and swallowed, so the
                                    // message just produces no notification.
                                    logExceptionEvent(this@FirebaseMessageReceiver, "get_specific_card_failed", err)
                                }
                            }
                        }
                    }
                }
            }
            else -> parsedMessage?.let { launchNotification(it) }
        }
    }

    @SuppressLint("WrongConstant")
    @Suppress("DEPRECATION")
    fun launchNotification(msg: CardSnackPushMessage) {
        // Messages with null notificationContent create no channel and post nothing.
        msg.notificationContent?.let { notifContent ->
            val channelId = msg.javaClass.simpleName
            // Called on every notification; creating a channel whose id already exists does not
            // change its importance or sound, so these settings only count the first time.
            ensureNotificationChannel(channelId, msg.javaClass.simpleName, sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            // Types without a branch get null, and the notification is then built with no content
            // intent, so tapping it only dismisses it.
            val pendingIntent: PendingIntent? = when (msg) {
                is CardSnackPushMessageBlast, is CardSnackPushMessageNewGalvetro ->
                    NavDeepLinkBuilder(applicationContext)
                        .setGraph(R.navigation.navigation_graph)
                        .setDestination(R.id.sentMobigrams_nav)
                        .createPendingIntent()

                is CardSnackPushMessageUnopenedMultiple ->
                    NavDeepLinkBuilder(applicationContext)
                        .setGraph(R.navigation.navigation_graph)
                        .setDestination(R.id.sentMobigrams_nav)
                        .setArguments(bundleOf(
                            Pair("start_in_sent", true)
                        ))
                        .createPendingIntent()

                is CardSnackPushMessageUnopened ->
                    NavDeepLinkBuilder(applicationContext)
                        .setGraph(R.navigation.navigation_graph)
                        .setDestination(R.id.sentMobigrams_nav)
                        .setArguments(bundleOf(
                            Pair("start_in_sent", true),
                            Pair("show_share_popup", true),
                            Pair("person_name", msg.personName),
                            Pair("card_url", msg.cardURL)
                        ))
                        .createPendingIntent()

                is CardSnackPushMessageCategory -> PendingIntent.getActivity(this, 1, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)

                is CardSnackPushMessageSpecificCard ->
                    NavDeepLinkBuilder(applicationContext)
                        .setGraph(R.navigation.navigation_graph)
                        .setDestination(R.id.previewCard)
                        .setArguments(bundleOf(
                            Pair("card_id", msg.cardId),
                            Pair("preview_type", 0),
                            Pair("should_download_card", true)
                        ))
                        .createPendingIntent()

                is CardSnackPushMessageDefault -> PendingIntent.getActivity(this, 1, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)

                is CardSnackPushMessageReminder -> {
                    // Its own request code: with category's and default's code 1 the three would
                    // resolve to one PendingIntent, and FLAG_UPDATE_CURRENT would apply the newest
                    // extras to all of them.
                    val intent = Intent(this, MainActivity::class.java).also { it.putExtra("open_reminders", true) }
                    PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                }

                else -> null
            }

            // On API 26+ the channel id passed here must match one created above or the
            // notification is not shown; older versions ignore it.
            val notification = NotificationCompat.Builder(application, msg.javaClass.simpleName)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setColor(ContextCompat.getColor(applicationContext, R.color.cardsnacksRed))
                .setContentTitle(application.getString(R.string.notifications_title))
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notifContent))
                .apply { pendingIntent?.let { setContentIntent(it) } }
                .build()
            // A later message with the same notificationId replaces the shown notification instead
            // of adding a new one.
            notificationManager.notify(msg.notificationId, notification)
        }
    }

    /**
     * Wraps channel creation with defaults for lights, sound and vibration; audioAttribs defaults
     * to null, so the sound uses the platform's default attributes.
     */
    private fun ensureNotificationChannel(
        channelId: String,
        channelName: String,
        enableLights: Boolean = true,
        sound: Uri? = null,
        audioAttribs: AudioAttributes? = null,
        vibration: Boolean = true
    ) {
        // Notification channels exist only from API 26 (O); below it this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
                enableLights(enableLights)
                setSound(sound, audioAttribs)
                enableVibration(vibration)
            })
        }
    }

    companion object {
        /**
         * MESSAGE_TYPE is the data key, and MESSAGE_TYPE_CATEGORY is one of its values; both are
         * the string "category", so data["category"] == "category" selects the category message.
         */
        const val MESSAGE_TYPE = "category"
        const val MESSAGE_BADGE = "badge"
        const val MESSAGE_MESSAGE = "message"
        const val MESSAGE_DETAILS = "details"
        const val MESSAGE_ARGS_MULTIPLE = "multiple"

        const val MESSAGE_TYPE_NEW_GALVETRO = "new_galvetro"
        const val MESSAGE_TYPE_UNOPENED = "unopened"
        const val MESSAGE_TYPE_SPECIFIC_CARD = "specific_card"
        const val MESSAGE_TYPE_CATEGORY = "category"
        const val MESSAGE_TYPE_BLAST = "blast"
        const val MESSAGE_TYPE_REMINDER = "occasion_reminder"
    }
}
