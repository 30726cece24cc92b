/*
 * Shows a vertical strip of index elements and reports the one under the finger. updateElements
 * replaces the elements and their built views, keeping both lists in the same order and splitting
 * the container's height evenly among them; onTouchEvent matches the touch's y against each stored
 * view's bounds and hands that element's position to the listener.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import galvetro.cardsnacks.R

class SideIndexView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.side_index, this);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.side_index, this);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.side_index, this);
    }

    interface Listener {
        fun onIndexSelected(position: Int)
    }

    interface IndexElement {
        fun buildView(): View
        fun getPosition(): Int;
    }

    private val elements: ArrayList<IndexElement> = ArrayList()
    private val views: ArrayList<View> = ArrayList()

    public var listener: Listener? = null

    fun updateElements(items: List<IndexElement>?) {

        this.elements.clear()
        this.views.clear()
        this.findViewById<LinearLayout>(R.id.elements_container).removeAllViews();
        if (items != null && items.isNotEmpty()) {
            this.elements.addAll(items)

            val height = this.findViewById<LinearLayout>(R.id.elements_container).height
            // This uses integer division of the container's current height, so 300 px over 4
            // elements gives 75 px each. Before the container is laid out its height is 0, and
            // every element then gets 0.
            val elementHeight = height / elements.size

            for (i in elements) {
                val view = i.buildView();
                findViewById<LinearLayout>(R.id.elements_container).addView(view)
                views.add(view)
                view.layoutParams.height = elementHeight
            }
        }
    }

    private var lastIndexSelected: Int? = null
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {

                views.forEachIndexed { index, view ->

                    if (event.y >= view.top && event.y <= view.bottom) {
                        // Position of the element under the touch
                        val sel = elements[index].getPosition()

                        // The listener fires only when the position differs from the last one
                        // reported. lastIndexSelected is never cleared, so a new touch on the same
                        // element reports nothing.
                        if (this.lastIndexSelected == null || this.lastIndexSelected != sel) {
                            this.listener?.onIndexSelected(sel)
                        }
                        this.lastIndexSelected = sel
                    }
                }
                // Down and move events are consumed even when no element is under the finger, so
                // the view keeps receiving the rest of the gesture.
                return true;
            }

            else -> super.onTouchEvent(event)
        }

    }

}
