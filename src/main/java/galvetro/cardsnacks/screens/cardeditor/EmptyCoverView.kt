/*
 * A card page that inflates an empty cover layout and forwards create-button clicks to the
 * optional listener. Its BaseCardPageView hooks only toggle the visibility of the back plate and
 * the create button, and it supplies no decoration container.
 */
package galvetro.cardsnacks.screens.cardeditor

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import galvetro.cardsnacks.R
import galvetro.cardsnacks.views.BaseCardPageView
import org.jetbrains.anko.sdk27.coroutines.onClick

class EmptyCoverView(context: Context) : BaseCardPageView(context){

    var listener : Listener? = null

    interface Listener {
        fun onCreateButtonClicked()
    }

    init {
        ConstraintLayout.inflate(context, R.layout.empty_cover_view, this)
        findViewById<View>(R.id.create_button).onClick {
            // With no listener set, clicks do nothing.
            listener?.onCreateButtonClicked()
        }
    }

    override fun backMode(isBackMode: Boolean) {
        findViewById<View>(R.id.back_plate).visibility = if(isBackMode) View.VISIBLE else View.GONE
    }

    override fun getDecorationContainer(): FrameLayout? {
        return null
    }

    /**
     * Paired with enableNecessaryUI, which shows the button hidden here again.
     */
    override fun disableUnnecessaryUI() {
        findViewById<View>(R.id.create_button).visibility = View.GONE
    }

    override fun enableNecessaryUI() {
        findViewById<View>(R.id.create_button).visibility = View.VISIBLE
    }
}
