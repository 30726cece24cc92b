// Stand-in for Anko 0.10.x commons (org.jetbrains.anko), not served by any registry: the view
// property setters, find, doAsync, the system-service shortcuts and toast that the app calls.
// Like Anko, the setter-only properties have no usable getter: reading one throws.
@file:JvmName("AnkoStandIn")

package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.util.concurrent.Executors
import java.util.concurrent.Future

private fun noGetter(name: String): Nothing =
    throw UnsupportedOperationException("'$name' property does not have a getter")

var View.backgroundColor: Int
    get() = noGetter("View.backgroundColor")
    set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
    get() = noGetter("View.backgroundColorResource")
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))

var View.backgroundResource: Int
    get() = noGetter("View.backgroundResource")
    set(value) = setBackgroundResource(value)

var TextView.hintResource: Int
    get() = noGetter("TextView.hintResource")
    set(value) = setHint(value)

var TextView.textColor: Int
    get() = noGetter("TextView.textColor")
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = noGetter("TextView.textColorResource")
    set(value) = setTextColor(ContextCompat.getColor(context, value))

var TextView.textResource: Int
    get() = noGetter("TextView.textResource")
    set(value) = setText(value)

var ImageView.imageResource: Int
    get() = noGetter("ImageView.imageResource")
    set(value) = setImageResource(value)

/** Like findViewById, but the view must be there. */
inline fun <reified T : View> View.find(id: Int): T =
    findViewById<View>(id) as? T ?: throw IllegalArgumentException("No view of that type with id $id")

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** The receiver of a doAsync block. */
class AnkoAsyncContext<T> internal constructor()

private val asyncExecutor = Executors.newCachedThreadPool { task ->
    Thread(task, "anko-doAsync").apply { isDaemon = true }
}

/** Runs [task] on a background thread; an exception is logged and kept in the Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext<T>()
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("Anko", "doAsync task failed", t)
            throw t
        }
    }
}
