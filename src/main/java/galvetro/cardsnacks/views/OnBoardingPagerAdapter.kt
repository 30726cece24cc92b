/*
 * Pager adapter over a fixed list of existing page views. It never inflates anything: each page is
 * moved into the pager when needed and removed when the pager lets it go.
 */
package galvetro.cardsnacks.views

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Shows the onboarding's pages, which are the views OnBoardingView took from its XML children.
 */
class OnBoardingPagerAdapter(private val pages: List<View>) : PagerAdapter() {

    override fun getCount() = pages.size

    /**
     * instantiateItem returns the page itself as its key, so identity is the match.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    /**
     * A view can have only one parent, so the page is detached from its previous one before
     * addView, which would throw otherwise.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        pages[position].also { page ->
            (page.parent as ViewGroup?)?.removeView(page)
            container.addView(page)
        }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The page is only removed, not dropped, so a later instantiateItem can attach the same
        // view again.
        container.removeView(item as View)
    }
}
