/*
 * Base class for screen fragments. Subclasses supply a layout id and a status bar type, and the
 * base inflates that layout, may reuse it on later onCreateView calls, and applies the status bar
 * look after the view is created. It also has helpers that switch full-screen mode through
 * MainActivity while showing or hiding background views, and that attach keyboard helpers to input
 * fields.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.phelat.navigationresult.BundleFragment
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.utils.VirtualKeyboardLayoutScrollViewPadScroll

abstract class BaseFragment : BundleFragment() {
    companion object {
        const val STATUS_BAR_NO_CHANGE = -1
        const val STATUS_BAR_LIGHT = 1
        const val STATUS_BAR_DARK = 2

        const val ARGS_LOADED_FROM = "loadedFrom"
    }

    /**
     * Holds the first inflated view so that a later onCreateView can hand back the same instance.
     */
    private var mainLayout: View? = null

    protected val loadedFrom by lazy { arguments?.getString(ARGS_LOADED_FROM) }

    abstract fun getStatusBarType(): Int
    abstract fun getLayoutId(): Int

    /**
     * When this returns false, every onCreateView inflates a new view and replaces mainLayout.
     */
    protected open fun keepLayout() = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Returning the stored view keeps the old view's state, such as entered text, when the
        // fragment's view is created again.
        mainLayout?.let {
            if (keepLayout())
                return it
        }

        val layout = inflater.inflate(getLayoutId(), container, false)
        mainLayout = layout
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The light status bar flag needs API 23 (M), so on older devices the status bar is left
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            setStatusBarBrightness(getStatusBarType())
    }

    /**
     * LIGHT writes 0, which clears every system UI flag, not only the status bar flag.
     * STATUS_BAR_NO_CHANGE, or any other value, matches neither branch and leaves the flags as
     * they are.
     */
    protected fun setStatusBarBrightness(statusBarBrightness: Int) {
        when (statusBarBrightness) {
            STATUS_BAR_LIGHT ->
                activity?.window?.decorView?.systemUiVisibility = 0

            STATUS_BAR_DARK ->
                activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    protected fun handleKeyboardLayoutChange(
        focusableViews: Array<View>,
        content: ScrollView
    ) {
        // Builds one VirtualKeyboardLayoutScrollViewPadScroll for each focusable view, all sharing
        // the same scroll view, and does nothing while no activity is attached.
        activity?.let { activity ->
            for (focusable in focusableViews)
                VirtualKeyboardLayoutScrollViewPadScroll(activity, focusable, content)
        }
    }

    /**
     * Wraps each single view in a one-element array, which may hold null, so the private overload
     * can treat both kinds of background the same way.
     */
    fun setFullScreen(
        fullScreen: Boolean
        , navbarBackground: View? = null
        , statusbarBackground: View? = null
        , statusBarBrightness: Int = STATUS_BAR_NO_CHANGE
    ) = setFullScreen(
        fullScreen
        , arrayOf(navbarBackground)
        , arrayOf(statusbarBackground)
        , statusBarBrightness
    )

    private fun setFullScreen(
        fullScreen: Boolean,
        navbarBackgrounds: Array<View?>? = null,
        statusbarBackground: Array<View?>? = null,
        statusBarBrightness: Int = STATUS_BAR_NO_CHANGE
    ) {
        // The brightness is set first, then the activity's mode. A null activity skips only the
        // mode change, and the background views are still updated.
        setStatusBarBrightness(statusBarBrightness)
        val activity = activity as MainActivity?
        activity?.setFullScreen(fullScreen)

        // Full screen makes the background views visible; otherwise they are set to GONE and take
        // up no space.
        if (fullScreen) {
            navbarBackgrounds?.forEach { it?.visibility = View.VISIBLE }
            statusbarBackground?.forEach { it?.visibility = View.VISIBLE }
        } else {
            navbarBackgrounds?.forEach { it?.visibility = View.GONE }
            statusbarBackground?.forEach { it?.visibility = View.GONE }
        }
    }
}
