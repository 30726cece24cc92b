/*
 * Touch listener that passes every touch event to a gesture detector and returns whatever the
 * detector returns, so the event counts as handled only when the detector handles it.
 */
package galvetro.cardsnacks.screens.contacts

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

internal class ContactsSwitcherTouchListener(private val gestureDetector: GestureDetectorCompat) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
