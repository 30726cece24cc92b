/*
 * Base for card page layouts. Subclasses supply the decoration frame and back mode, and the UI
 * enable and disable hooks do nothing unless overridden.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

abstract class BaseCardPageView: ConstraintLayout {
    open fun enableNecessaryUI() {
    }

    open fun disableUnnecessaryUI() {
    }

    abstract fun getDecorationContainer(): FrameLayout?

    abstract fun backMode(enable: Boolean)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Removes the view from any current parent first, since Android rejects adding a view that
     * already has one. With no container, the view is only detached.
     */
    fun addDecoration(view: ConstraintLayout) {
        (view.parent as? ViewGroup)?.removeView(view)
        getDecorationContainer()?.addView(view)
    }
}
