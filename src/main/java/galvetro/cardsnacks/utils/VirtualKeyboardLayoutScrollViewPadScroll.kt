/*
 * Moves a focused view to just above the screen's vertical middle inside a ScrollView, and undoes
 * this when focus leaves. On focus gain it scrolls by the distance from the view's top to that
 * target. When the content cannot scroll that far, it first adds bottom padding. Both amounts are
 * stored so that focus loss scrolls back and removes the same padding.
 */
package galvetro.cardsnacks.utils

import android.app.Activity
import android.graphics.Point
import android.view.View
import android.widget.ScrollView

class VirtualKeyboardLayoutScrollViewPadScroll(private val activity: Activity, private val focusableView: View, private val container: ScrollView) {


    private var lastAddedBottomPad: Int = 0
    private var lastScrolledOffset: Int = 0

    private val pointBuffer: Point by lazy {
        Point(0, 0)
    }


    /**
     * setOnFocusChangeListener replaces any focus listener set earlier on this view.
     */
    init {
        focusableView.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) {
                addPadAndScrollDown()
            } else {
                removePadAndScrollUp()
            }
        }
    }

    private fun removePadAndScrollUp () {
        container.smoothScrollBy(0, -lastScrolledOffset)
        container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, container.paddingBottom - lastAddedBottomPad);

    }

    private fun addPadAndScrollDown() {
        val focusPos = intArrayOf(0, 0);
        focusableView.getLocationOnScreen(focusPos);
        val newPosition = calculateNewPosition();
        val scroll = focusPos[1] - newPosition;
        val padding = container.getChildAt(0);
        // diff is how far the container can still scroll down. E.g. a needed scroll of 600 with
        // diff 400 adds 200 of bottom padding.
        var diff = padding.height + container.paddingTop + container.paddingBottom - container.height - container.scrollY;
        var augment = 0;
        if (diff < scroll) {
            augment = scroll - diff;
            container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, container.paddingBottom + augment);
        }
        container.smoothScrollBy(0, scroll);
        lastAddedBottomPad = augment;
        lastScrolledOffset = scroll;
    }

    private fun calculateNewPosition(): Int {
        activity.windowManager?.defaultDisplay?.getRealSize(pointBuffer);
        var result = pointBuffer.y;
        // The target top puts the view's bottom at half the real display height. E.g. a 2000 px
        // display and a 100 px view give 900.
        return result / 2 - focusableView.height
    }

}
