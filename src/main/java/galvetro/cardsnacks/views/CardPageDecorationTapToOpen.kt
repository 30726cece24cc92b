/*
 * Shows a tap-to-open hint only after a delay. startVisibilityTimer queues visibilityRunner on the
 * application's bgThread, which after BuildConfig.TAP_TO_OPEN_INDICATOR_DELAY posts back to this
 * view to make it visible. cancelVisibilityTimerAndHide removes that same runnable instance and
 * hides the view.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.R

class CardPageDecorationTapToOpen : ConstraintLayout {

    // Runs on the background handler, so the view is shown from the UI thread
    private val visibilityRunner: Runnable = Runnable { post { visibility = View.VISIBLE } }

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.card_page_decoration_tap_to_open, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.card_page_decoration_tap_to_open, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.card_page_decoration_tap_to_open, this)
    }

    /**
     * Removal matches the stored runnable instance, so calling this when no timer is pending just
     * hides the view.
     */
    fun cancelVisibilityTimerAndHide() {
        (context.applicationContext as CardSnacksApplication).bgThread.removeCallbacks(visibilityRunner)
        visibility = View.GONE
    }

    /**
     * Calling this twice without cancelling queues two runs; both only set VISIBLE, so the view
     * appears once the first delay ends.
     */
    fun startVisibilityTimer() {
        (context.applicationContext as CardSnacksApplication).bgThread.postDelayed(visibilityRunner, BuildConfig.TAP_TO_OPEN_INDICATOR_DELAY)
    }
}
