/*
 * Fills a card page with the preview message layout and leaves the base page hooks without
 * behaviour.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import galvetro.cardsnacks.R

class PreviewMessagePage constructor(context: Context) :
    BaseCardPageView(context) {

    init {
        ConstraintLayout.inflate(context, R.layout.preview_message_page_view, this)
    }

    override fun backMode(flag: Boolean) {

    }

    /**
     * Null means this page offers no decoration container.
     */
    override fun getDecorationContainer(): FrameLayout? {
        return null
    }
}
