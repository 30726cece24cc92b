/*
 * Turns the child views declared inside this layout into swipeable onboarding pages. After setup
 * inflates the base layout, it waits for those children to arrive, moves them into the pager and
 * sizes the page indicator to match. Tapping the continue button or any page advances one page,
 * and the whole view hides itself after the last page. Each page selection is passed to the
 * listener and mirrored on the indicator.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.onboarding.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setupAndroidUI
import org.jetbrains.anko.sdk27.coroutines.onClick

class OnBoardingView : ConstraintLayout {

    val pages = ArrayList<View>()

    var listener: Listener? = null

    interface Listener {

        fun onPageSelected(position: Int)
    }

    constructor(context: Context) : super(context) { setup() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { setup() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { setup() }

    private fun setup() {
        RelativeLayout.inflate(context, R.layout.onboarding, this)
        setupAndroidUI(this, navbarBackground, statusbarBackground)
        continue_button.onClick {
            nextPage()
        }
        // Deferred with post because children declared in XML are added only after the constructor
        // returns, so they can be collected only once it has finished.
        post {
            // Every child after the inflated layout is moved into the pager as a page
            pages.clear()
            for (i in 1 until childCount) {
                pages.add(getChildAt(i))
            }
            for (page in pages) {
                // A view can have only one parent, so each page is detached here before the
                // adapter adds it to the pager.
                val parent = page.parent as ViewGroup?
                parent?.removeView(page)
                page.onClick {
                    nextPage()
                }
                // Pages are forced visible here, even if they start out hidden.
                page.visibility = View.VISIBLE
            }
            pager.adapter = OnBoardingPagerAdapter(pages)
            updateAdapter()
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    listener?.onPageSelected(position)
                    page_indicator.selectPage(position)
                }
            })
        }
    }

    fun updateAdapter() {
        pager?.adapter?.notifyDataSetChanged()
        // The indicator appears only for two or more pages; for example, three pages give three
        // dots with dot 0 selected, and a single page hides it.
        if (pages.size > 1) {
            page_indicator.visibility = View.VISIBLE
            page_indicator.initialize(pages.size, 0)
        } else {
            page_indicator.visibility = View.GONE
        }
        // Click handlers are set again so that views added to pages after setup also advance on
        // tap.
        for (page in pages) {
            page.onClick {
                nextPage()
            }
        }
    }

    internal fun nextPage() {
        // On the last page (currentItem 2 of 3 pages) the view hides itself instead of moving
        // forward.
        if (pager.currentItem == pages.size - 1) {
            visibility = View.GONE
        } else {
            pager.currentItem = pager.currentItem + 1
        }
    }
}
