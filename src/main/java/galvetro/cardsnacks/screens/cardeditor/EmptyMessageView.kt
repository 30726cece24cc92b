/*
 * Shows a card page whose create button reports taps to an optional listener. The page-view
 * overrides switch that button and a back plate between VISIBLE and GONE.
 */
package galvetro.cardsnacks.screens.cardeditor

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.empty_message_view.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.views.BaseCardPageView
import org.jetbrains.anko.sdk27.coroutines.onClick

class EmptyMessageView : BaseCardPageView {
    interface Listener{
        fun onCreateButtonClicked()
    }
    var listener: Listener? = null
    constructor(context: Context) : super(context){
        ConstraintLayout.inflate(context, R.layout.empty_message_view, this)
        // This must come after the inflate call, because create_button lives in the layout just
        // inflated into this view. With no listener set, a tap does nothing.
        create_button.onClick {listener?.onCreateButtonClicked()}
    }

    override fun disableUnnecessaryUI() {
        create_button.visibility=View.GONE
    }

    override fun enableNecessaryUI() {
        create_button.visibility=View.VISIBLE
    }

    /**
     * Passing true shows back_plate. Passing false makes it GONE, so it also takes no layout
     * space.
     */
    override fun backMode(backView:Boolean) { back_plate.visibility= if(backView){View.VISIBLE}else{View.GONE} }

    /**
     * Returns null, so this page offers no container for decorations.
     */
    override fun getDecorationContainer(): FrameLayout? = null

}
