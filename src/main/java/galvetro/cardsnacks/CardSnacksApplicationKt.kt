/*
 * Extension accessors that let activities, fragments, views and workers reach the shared
 * CardSnacksApplication without casting at each call site. The nullable variants return null, or
 * false for the gift-card flags, when a fragment is detached. getJSONParser and getFileUploadUtils
 * cast without a null check, so they need an attached fragment.
 */
package galvetro.cardsnacks

import android.app.Activity
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.work.Worker
import galvetro.cardsnacks.model.Reminder

val Activity.bgThread : Handler? get() = (application as CardSnacksApplication?)?.bgThread

val Fragment.bgThread : Handler? get() = activity?.bgThread

val Fragment.application : CardSnacksApplication? get() = activity?.application as CardSnacksApplication?

fun Fragment.getJSONParser() = (activity?.application as CardSnacksApplication).klaxon

val Activity.currentSessionToken : String? get() = (application as CardSnacksApplication).currentSessionToken

val Fragment.currentSessionToken : String? get() = activity?.currentSessionToken

val Worker.currentSessionToken : String? get() = (applicationContext as CardSnacksApplication).currentSessionToken

val View.bgThread get() = (context.applicationContext as CardSnacksApplication).bgThread

val View.currentSessionToken get() = (context.applicationContext as CardSnacksApplication).currentSessionToken

fun Fragment.getFileUploadUtils() = (activity?.application as CardSnacksApplication).fileUploadUtils

fun Fragment.getAppState() = (activity?.application as CardSnacksApplication?)?.appState

fun Activity.getAppState() = (application as CardSnacksApplication).appState

fun Worker.getAppState() = (applicationContext as CardSnacksApplication?)?.appState

fun Worker.getUiThread() = (applicationContext as CardSnacksApplication?)?.uiThread

/**
 * These return the application's current flags, which may still be the defaults if the background
 * checks have not finished.
 */
fun Fragment.shouldShowGiftCards() = (activity?.application as CardSnacksApplication?)?.shouldShowGiftCards ?: false
fun Fragment.shouldShowGiftCardsScreen() = (activity?.application as CardSnacksApplication?)?.shouldShowGiftCardsScreen ?: false

/**
 * A reminder the user is making a card for; the send flow presets its date and recipient.
 */
fun Fragment.getPendingReminder(): Reminder? = application?.pendingReminder

/**
 * The reminder is stored on the application, so it outlives this fragment. Passing null clears it,
 * and nothing happens while the fragment is detached.
 */
fun Fragment.setPendingReminder(reminder: Reminder?) {
    application?.pendingReminder = reminder
}
