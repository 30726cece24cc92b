/*
 * Drives the home screen's category chooser. Picking a category hides the home list and shows a
 * grid of that category's templates, framed by a title row and a web search row. Back restores the
 * home list.
 */
package galvetro.cardsnacks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.adapters.FilteredTemplatesAdapter
import galvetro.cardsnacks.views.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseCategoriesTest : AppTest() {

    @Test
    fun theChooserFiltersHomeByACategoryAndBackClearsIt() {
        val activity = launch().get()
        val home = activity.findViewById<RecyclerView>(R.id.categoriesList)
        // The stub server's catalogue gives the home list five category rows.
        assertEquals(5, home.adapter!!.itemCount)

        activity.findViewById<View>(R.id.category_filter).performClick()
        settle()
        val chooser = activity.findViewById<BottomDialog>(R.id.category_chooser)
        assertTrue(chooser.isShowing)
        val rows = chooser.findViewById<RecyclerView>(R.id.category_list)
        val thankYou = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.category_name)?.text == "Thank You" }
        thankYou.performClick()
        settle()

        val grid = activity.findViewById<RecyclerView>(R.id.filtered_cards_list)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(View.GONE, home.visibility)
        val adapter = grid.adapter as FilteredTemplatesAdapter
        assertEquals(FilteredTemplatesAdapter.VIEW_TYPE_TITLE, adapter.getItemViewType(0))
        assertEquals(FilteredTemplatesAdapter.VIEW_TYPE_WEB_SEARCH, adapter.getItemViewType(adapter.itemCount - 1))
        // Three Thank You templates plus the title row and the web search row: 3 + 2 = 5 items.
        assertEquals(3 + 2, adapter.itemCount)
        assertEquals("Thank You", grid.getChildAt(0).findViewById<TextView>(R.id.category_name).text)

        // Back first clears the filter rather than leaving the home screen.
        activity.onBackPressed()
        settle()
        assertEquals(View.GONE, grid.visibility)
        assertEquals(View.VISIBLE, home.visibility)
    }
}
