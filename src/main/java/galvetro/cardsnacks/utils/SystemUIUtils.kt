package galvetro.cardsnacks.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * The app lays its screens out behind the system bars (MainActivity.setFullScreen); these helpers
 * size the views that stand in for the bars and handle the keyboard.
 */
private fun systemDimension(context: Context, name: String): Int =
    context.resources.getIdentifier(name, "dimen", "android").let { id ->
        if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

fun getStatusbarHeight(context: Context): Int = systemDimension(context, "status_bar_height")
fun getStatusbarHeight(fragment: Fragment): Int = fragment.context?.let { getStatusbarHeight(it) } ?: 0
fun getStatusbarHeight(view: View): Int = getStatusbarHeight(view.context)

fun getNavbarHeight(context: Context): Int =
    if (hasNavBar(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)) systemDimension(context, "navigation_bar_height") else 0
fun getNavbarHeight(fragment: Fragment): Int = fragment.context?.let { getNavbarHeight(it) } ?: 0
fun getNavbarHeight(view: View): Int = getNavbarHeight(view.context)

/**
 * The bar backgrounds take the heights of the bars they cover; a null view is skipped.
 */
fun setupAndroidUI(context: Context, navbarBackground: View?, statusbarBackground: View?) {
    navbarBackground?.let { it.layoutParams = it.layoutParams?.apply { height = getNavbarHeight(context) } }
    statusbarBackground?.let { it.layoutParams = it.layoutParams?.apply { height = getStatusbarHeight(context) } }
}
fun setupAndroidUI(fragment: Fragment, navbarBackground: View?, statusbarBackground: View?) =
    fragment.context?.let { setupAndroidUI(it, navbarBackground, statusbarBackground) }
fun setupAndroidUI(view: View, navbarBackground: View?, statusbarBackground: View?) =
    setupAndroidUI(view.context, navbarBackground, statusbarBackground)

/**
 * The whole screen, bars included.
 */
fun getScreenSize(context: Context): Point = Point().also { size ->
    val metrics = DisplayMetrics()
    @Suppress("DEPRECATION")
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
    size.set(metrics.widthPixels, metrics.heightPixels)
}
fun getScreenSize(view: View): Point = getScreenSize(view.context)

/**
 * A navigation bar takes room when the real display is larger than the part apps get.
 */
@Suppress("DEPRECATION")
fun hasNavBar(windowManager: WindowManager?): Boolean {
    val display = windowManager?.defaultDisplay ?: return false
    val real = DisplayMetrics().also { display.getRealMetrics(it) }
    val usable = DisplayMetrics().also { display.getMetrics(it) }
    return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels
}

fun View.closeKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.openKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * A shadow of the given size in dp, cast by the view's own outline.
 */
fun View.applyStrictShadow(elevationDp: Float) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation = elevationDp.toPx(resources).toFloat()
}
