package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * "To be developed" view; used for top-level development navigation to different pages that have
 * not been completed yet.
 */
abstract class ToBeDevelopedFragment : BaseFragment() {

    /**
     * Identification string; what feature is this?
     */
    abstract fun getIdentificationText() : String
    /**
     * Color resource ID for the background color; null keeps the layout's background
     */
    open val backgroundColorResourceId : Int? = null
    /**
     * Navigation links
     */
    open fun getNavDestinations() : Array<Pair<Int, String>>? = null

    override fun getLayoutId(): Int = R.layout.to_be_developed
    override fun getStatusBarType(): Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.identification).text = getIdentificationText()

        // Applied only when a subclass supplies a resource. Otherwise the layout's own background
        // stays.
        backgroundColorResourceId?.let {
            requireView().findViewById<ConstraintLayout>(R.id.rootView).backgroundColorResource = it
        }

        requireView().findViewById<ImageView>(R.id.back).onClick {
            navigateUp()
        }

        // Adds one button per pair, in array order. The first value is the destination passed to
        // navigate, and the second is the label. A null array adds no buttons.
        getNavDestinations()?.forEach { destination ->
            Button(context).apply {
                text = destination.second
                onClick { navigate(destination.first) }
            }.also { button ->
                requireView().findViewById<LinearLayout>(R.id.navigation).addView(button)
            }
        }
    }
}
