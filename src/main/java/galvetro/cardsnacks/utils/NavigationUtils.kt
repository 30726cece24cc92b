package galvetro.cardsnacks.utils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import galvetro.cardsnacks.R

/**
 * Navigation of the main graph, from any fragment (the sidebar's too) and from any thread: the
 * work is handed to the main thread when called from the background thread.
 */
private fun Fragment.mainNavController(): NavController? =
    activity?.let { Navigation.findNavController(it, R.id.nav_host_fragment) }

internal fun onMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}

fun Fragment.navigate(actionId: Int, args: Bundle? = null) = onMainThread {
    mainNavController()?.navigate(actionId, args)
}

fun Fragment.navigateUp() = onMainThread {
    mainNavController()?.navigateUp()
}

/**
 * Pops the main back stack down to the given destination, which stays on screen.
 */
fun Fragment.navigatePopTo(destinationId: Int) = onMainThread {
    mainNavController()?.popBackStack(destinationId, false)
}

/**
 * The side menu has its own graph, hosted inside the home screen's drawer.
 */
fun Fragment.sidebarNavigate(actionId: Int) = onMainThread {
    NavHostFragment.findNavController(this).navigate(actionId)
}

fun sidebarNavigateUp(fragment: Fragment) = onMainThread {
    NavHostFragment.findNavController(fragment).navigateUp()
}
