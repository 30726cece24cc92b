/*
 * Runs a gift card picking screen: it inflates a layout holding a gift card list, a category
 * chooser and a details panel, and wires their listeners so that a final choice reaches
 * AddGiftCardView.Listener. The chooser and the details panel slide up from below the screen by
 * animating translationY from the screen height to 0, and slide back down the same way. Each show
 * or hide method acts only when its panel's visibility is in the expected starting state, and the
 * panel's visibility changes at the start of a show or the end of a hide. Opening details turns
 * fullscreen off once the slide ends, and closing them turns it back on.
 */
package galvetro.cardsnacks.screens.giftcards

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.add_gift_cards.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.getScreenSize
import galvetro.cardsnacks.utils.hasNavBar
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.toPx
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.windowManager

class AddGiftCardView(context: Context) : RelativeLayout(context) {

    /**
     * Measured lazily on first use and used as the off-screen offset; for a height of 1920 a panel
     * slides from translationY 1920 to 0.
     */
    private val screenHeight: Float by lazy { getScreenSize(this).y.toFloat() }

    interface Listener {
        fun onGiftCardSelected(giftCard: GiftCard, amount: Float?)
        fun onBack()
        fun onFullscreenRequested(fullScreen: Boolean)
    }

    var listener: Listener? = null

    /**
     * Visibility stays VISIBLE until the hide animation ends, so this flag keeps a second call
     * from starting another hide in the meantime.
     */
    private var hidingDetails = false


    init {
        RelativeLayout.inflate(context, R.layout.add_gift_cards, this)

        setupAndroidUI(this, navbarBackground, statusbarBackground)

        // Posted so that it runs after layout, when statusbarBackground has a measured height; the
        // chooser's top padding becomes that height plus 24 converted to pixels, keeping its
        // content below the status bar area.
        statusbarBackground.post {
            categories_list?.setPadding(
                    categories_list?.paddingLeft ?: 0,
                    statusbarBackground.height + 24f.toPx(context.resources),
                    categories_list?.paddingRight ?: 0,
                    categories_list?.paddingBottom ?: 0
            )
        }

        back.onClick {
            closeKeyboard()
            listener?.onBack()
        }

        gift_card_list.listener = object : GiftCardListView.Listener {
            override fun onGiftCardSelected(giftCard: GiftCard) {
                showGiftCardDetails(giftCard)
            }

            override fun onFilterRequested() {
                showCategoriesChooser()
            }
        }

        // Choosing a category filters the list by putting the category into its search input, then
        // closes the chooser.
        categories_list.listener = object : GiftCardCategoryChooserView.Listener {
            override fun onCategorySelected(category: String) {
                gift_card_list.setSearchInput(category)
                hideCategoriesChooser()
            }

            override fun onClosed() {
                hideCategoriesChooser()
            }
        }

        gift_card_details.listener = object : GiftCardDetailsView.Listener {
            // The outer listener takes a nullable amount, but this path always passes the non-null
            // amount from the details panel.
            override fun onGiftCardSelected(giftCard: GiftCard, amount: Float) {
                hideGiftCardDetails()
                listener?.onGiftCardSelected(giftCard, amount)
            }

            override fun onClosed() {
                hideGiftCardDetails()
            }
        }
    }

    /**
     * The outer listener is told first, then the bar backgrounds follow: in fullscreen the status
     * bar background shows and the nav bar background shows only if the device has a nav bar;
     * otherwise both are GONE.
     */
    private fun setFullscreen(fullscreen: Boolean) {
        listener?.onFullscreenRequested(fullscreen)

        if (fullscreen) {
            if (hasNavBar(context.windowManager))
                navbarBackground.visibility = View.VISIBLE
            else
                navbarBackground.visibility = View.GONE

            statusbarBackground.visibility = View.VISIBLE
        }
        else {
            navbarBackground.visibility = View.GONE
            statusbarBackground.visibility = View.GONE
        }
    }

    fun showCategoriesChooser() {
        // Only starts from GONE; the panel turns VISIBLE when the animation starts, so it is on
        // screen while it slides in.
        if (categories_list.visibility == View.GONE) {
            val animator = ValueAnimator.ofFloat(screenHeight, 0f)

            animator.addUpdateListener { categories_list.translationY = it.animatedValue as Float }

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    closeKeyboard()
                }

                override fun onAnimationStart(animator: Animator) {
                    categories_list.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator) { }

                override fun onAnimationRepeat(animator: Animator) { }
            })

            animator.start()
        }
    }

    fun hideCategoriesChooser() {
        if (categories_list.visibility == View.VISIBLE) {
            val animator = ValueAnimator.ofFloat(0f, screenHeight)

            animator.addUpdateListener { categories_list.translationY = it.animatedValue as Float }

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    closeKeyboard()
                    // GONE is set only after the slide out finishes, which lets the next
                    // showCategoriesChooser pass its GONE check.
                    categories_list.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) { }

                override fun onAnimationRepeat(animator: Animator) { }

                override fun onAnimationStart(animator: Animator) { }
            })

            animator.start()
        }
    }

    fun showGiftCardDetails(giftCard: GiftCard) {
        if (gift_card_details.visibility == View.GONE) {
            val animator = ValueAnimator.ofFloat(screenHeight, 0f)

            animator.addUpdateListener { gift_card_details.translationY = it.animatedValue as Float }

            animator.addListener(object : Animator.AnimatorListener {
                // The card is loaded by its id only after the slide ends, and fullscreen is turned
                // off at that point as well.
                override fun onAnimationEnd(animator: Animator) {
                   closeKeyboard()
                    gift_card_details.loadGiftCard(giftCard.gift_card_id)
                    setFullscreen(false)
                }

                override fun onAnimationStart(animator: Animator) {
                    // Clears whatever the panel showed before the new card loads.
                    gift_card_details.reset()
                    gift_card_details.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator) { }

                override fun onAnimationRepeat(animator: Animator) { }
            })

            animator.start()
        }
    }

    fun hideGiftCardDetails() {
        if (gift_card_details.visibility == View.VISIBLE && !hidingDetails) {
            hidingDetails = true
            val animator = ValueAnimator.ofFloat(0f, screenHeight)

            animator.addUpdateListener { gift_card_details.translationY = it.animatedValue as Float }

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    closeKeyboard()
                    // Fullscreen is restored before the panel is hidden, then the flag is cleared
                    // so later hides can run.
                    setFullscreen(true)
                    gift_card_details.visibility = View.GONE
                    hidingDetails = false
                }

                override fun onAnimationCancel(animator: Animator) { }

                override fun onAnimationRepeat(animator: Animator) { }

                override fun onAnimationStart(animator: Animator) { }
            })

            animator.start()
        }
    }

    /**
     * Closes the topmost layer first (details, then categories), and only asks the listener to go
     * back when neither is open.
     */
    fun onBackPressed() {
        when {
            gift_card_details.visibility == View.VISIBLE -> hideGiftCardDetails()
            categories_list.visibility == View.VISIBLE -> hideCategoriesChooser()
            else -> listener?.onBack()
        }
    }

    /**
     * Both hide calls do nothing for panels that are already GONE, so this can be called whatever
     * state the screen is in.
     */
    fun reset() {
        hideGiftCardDetails()
        hideCategoriesChooser()
        gift_card_list.reset()
    }

}
