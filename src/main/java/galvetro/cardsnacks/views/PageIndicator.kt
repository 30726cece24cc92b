/*
 * Draws a row of page dots, one PreviewPageIndicatorPage per page, each showing either the
 * selected or the unselected drawable. The drawables come from built-in defaults, from constructor
 * arguments, or from PageIndicator styled attributes. initialize rebuilds the dots, and selectPage
 * then changes only which dot is marked.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import galvetro.cardsnacks.R

class PageIndicator : LinearLayout {

    /**
     * These defaults stay in use unless a constructor or loadAttribs replaces them.
     */
    private var selectedDrawable: Drawable? = context.getDrawable(R.drawable.blue_circle)
    private var unselectedDrawable: Drawable? = context.getDrawable(R.drawable.white_circle)


    constructor(context: Context?) : super(context) {
        RelativeLayout.inflate(getContext(), R.layout.preview_page_indicator_view, this)
    }

    /**
     * Note the argument order: the unselected drawable comes before the selected one.
     */
    constructor(context: Context?, unselectedDrawable: Drawable?, selectedDrawable: Drawable?) : super(context) {
        RelativeLayout.inflate(getContext(), R.layout.preview_page_indicator_view, this)
        this.unselectedDrawable = unselectedDrawable
        this.selectedDrawable = selectedDrawable
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        RelativeLayout.inflate(getContext(), R.layout.preview_page_indicator_view, this)
        loadAttribs(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        RelativeLayout.inflate(getContext(), R.layout.preview_page_indicator_view, this)
        loadAttribs(attrs)
    }

    private fun loadAttribs(attrs: AttributeSet?) {
        val attribs = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator)
        // Styleable index 0 is the selected drawable and index 1 is the unselected one. A result
        // of -1 means the attribute is absent, so the default is kept.
        val selectedId = attribs.getResourceId(0, -1)
        if (selectedId != -1) {
            val dr = context.getDrawable(selectedId)
            if (dr != null) {
                selectedDrawable = dr
            }
        }
        val unselectedId = attribs.getResourceId(1, -1)
        if (unselectedId != -1) {
            val dr = context.getDrawable(unselectedId)
            if (dr != null) {
                unselectedDrawable = dr
            }
        }
        // The TypedArray must be recycled once it has been read.
        attribs.recycle()
    }

    fun initialize(pageCount: Int, selectedPage: Int) {
        removeAllViews()
        for (i in 0 until pageCount) {
            // If either drawable is null, no dots are added at all, so later selectPage calls have
            // nothing to mark.
            if (selectedDrawable != null && unselectedDrawable != null) {
                addView(PreviewPageIndicatorPage(context, selectedDrawable!!, unselectedDrawable!!))
            }
        }
        selectPage(selectedPage)
    }

    fun selectPage(page: Int) {
        // Each dot is marked by comparing its index with page; a page outside the range, such as 5
        // with 3 dots, leaves every dot unselected.
        for (i in 0 until childCount) {
            (getChildAt(i) as PreviewPageIndicatorPage).setSelectedPage(i == page)
        }
    }
}
