// Stand-in for navigationresult (com.phelat.navigationresult), not served by any registry:
// a fragment navigates with a request code, the destination goes back with navigateUp(code,
// result), the activity keeps the result, and the fragment that asked gets it through
// onFragmentResult once it is resumed again.
@file:JvmName("NavigationResult")

package com.phelat.navigationresult

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment

/** The activity that hosts the navigation graph and keeps results until they are delivered. */
abstract class FragmentResultActivity : AppCompatActivity() {
    private val pendingResults = HashMap<Int, Bundle>()

    /** The id of the NavHostFragment in the activity's layout. */
    abstract fun getNavHostFragmentId(): Int

    internal fun putResult(requestCode: Int, result: Bundle) {
        pendingResults[requestCode] = result
    }

    internal fun takeResult(requestCode: Int): Bundle? = pendingResults.remove(requestCode)

    /** Hands pending results to every resumed fragment that waits for them. */
    internal fun deliverToResumedFragments() {
        deliverIn(supportFragmentManager)
    }

    private fun deliverIn(manager: FragmentManager) {
        for (fragment in manager.fragments.toList()) {
            if (fragment is BundleFragment && fragment.isResumed) fragment.deliverPendingResults()
            if (fragment.isAdded) deliverIn(fragment.childFragmentManager)
        }
    }
}

/** A fragment that can navigate for a result and receive it in [onFragmentResult]. */
abstract class BundleFragment : Fragment() {
    private val awaitedRequestCodes = LinkedHashSet<Int>()

    /** Called with the result that a destination sent back with navigateUp(requestCode, result). */
    open fun onFragmentResult(requestCode: Int, bundle: Bundle) {}

    /** Navigates by [actionId] and waits for a result under [requestCode]. */
    fun navigate(actionId: Int, requestCode: Int) {
        awaitedRequestCodes.add(requestCode)
        NavHostFragment.findNavController(this).navigate(actionId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getIntArray(KEY_AWAITED)?.let { codes -> awaitedRequestCodes.addAll(codes.toList()) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntArray(KEY_AWAITED, awaitedRequestCodes.toIntArray())
    }

    override fun onResume() {
        super.onResume()
        deliverPendingResults()
    }

    internal fun deliverPendingResults() {
        val host = activity as? FragmentResultActivity ?: return
        for (requestCode in awaitedRequestCodes.toList()) {
            val result = host.takeResult(requestCode) ?: continue
            awaitedRequestCodes.remove(requestCode)
            onFragmentResult(requestCode, result)
        }
    }

    private companion object {
        const val KEY_AWAITED = "com.phelat.navigationresult.awaitedRequestCodes"
    }
}

/**
 * Goes back one step and sends [result] to the fragment that navigated with [requestCode].
 * The hosting activity must be a [FragmentResultActivity].
 */
fun Fragment.navigateUp(requestCode: Int, result: Bundle) {
    val host = requireActivity() as? FragmentResultActivity
        ?: throw IllegalStateException("navigateUp with a result needs a FragmentResultActivity")
    host.putResult(requestCode, result)
    NavHostFragment.findNavController(this).navigateUp()
    host.deliverToResumedFragments()
}
