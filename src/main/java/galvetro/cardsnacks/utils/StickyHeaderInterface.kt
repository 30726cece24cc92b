package galvetro.cardsnacks.utils

import android.view.View

/**
 * Implemented by the adapter of a list whose section headers stick to its top (see
 * [StickyHeaderDecoration]).
 */
interface StickyHeaderInterface {
    /** The position of the header of the section that holds itemPosition. */
    fun getHeaderPositionForItem(itemPosition: Int): Int

    /** The layout inflated to draw the header at headerPosition. */
    fun getHeaderLayout(headerPosition: Int): Int

    /** Fills header, inflated from [getHeaderLayout], with the data of headerPosition. */
    fun bindHeaderData(header: View, headerPosition: Int)

    fun isHeader(itemPosition: Int): Boolean
}
