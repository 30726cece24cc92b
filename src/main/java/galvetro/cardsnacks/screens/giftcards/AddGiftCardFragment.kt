/*
 * Lets the user attach one gift card and an amount to a stored card, identified by the card_id
 * argument, or skip that step. On start it reads the card through getMainDao on bgThread, then
 * uses view post calls to show either the gift card already attached or the gift card list.
 * Picking a list entry slides in a details overlay. Confirming there fades in the attached-card
 * view and writes the gift card and amount into the stored card with insertCard; removing clears
 * both. currentGiftCardId and currentGiftCardAmount mirror the stored choice: they are written on
 * bgThread and read by the edit handler on the UI thread. Overlays open and close only through the
 * show and hide methods, which check the current visibility first, and onBackPressed closes them
 * before the screen itself.
 */
package galvetro.cardsnacks.screens.giftcards

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import kotlinx.android.synthetic.main.add_gift_card_fragment.*
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.getScreenSize
import galvetro.cardsnacks.utils.hasNavBar
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.toPx
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textResource
import org.jetbrains.anko.windowManager

class AddGiftCardFragment : BaseFragment(), MainActivity.BackButtonAware {
    /**
     * Null means no gift card is attached. It is set and cleared on bgThread together with the
     * stored card, and read by onEditGiftCard to reopen the details overlay.
     */
    var currentGiftCardId: Int? = null
    var currentGiftCardAmount: Float? = null
    /**
     * lazy caches the first result, including null when there is no context yet. With null, every
     * slide animation runs from 0f to 0f, so overlays appear and vanish without moving.
     */
    private val screenHeight: Float? by lazy { context?.let { getScreenSize(it).y.toFloat() } }
    /**
     * Read once from the same key used when navigating onward. Bundle.getInt returns 0 for a
     * missing key, so this is null only when there are no arguments at all.
     */
    val cardId:Int? by lazy { arguments?.getInt(ARGS_CARDID)}

    override fun getLayoutId() = R.layout.add_gift_card_fragment

    override fun getStatusBarType() = 2

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAndroidUI(this, navbarBackground, statusbarBackground)

        // Posted so the status bar background has been laid out and its height is known. The
        // list's top padding becomes that height plus 24dp in pixels, e.g. 72px + 72px at density
        // 3 = 144px; the other paddings are kept.
        statusbarBackground.post {
            categories_list?.setPadding(
                categories_list?.paddingLeft ?: 0,
                statusbarBackground.height + (context?.resources?.let { 24f.toPx(it) } ?: 0),
                categories_list?.paddingRight ?: 0,
                categories_list?.paddingBottom ?: 0
            )
        }

        preview_button.onClick {
            this@AddGiftCardFragment.navigate(R.id.action_addGiftCardFragment_to_previewCard, bundleOf("preview_type" to 4, "card_id" to cardId))
        }

        back.onClick {
            // Hide the soft keyboard before leaving, so it does not stay open over the previous
            // screen.
            back?.closeKeyboard()
            this@AddGiftCardFragment.navigateUp()
        }

        gift_card_list.listener = object : GiftCardListView.Listener {
            override fun onGiftCardSelected(giftCard: GiftCard) {
                // A null amount opens the details overlay with no amount preselected.
                showGiftCardDetails(giftCard.gift_card_id, null)
            }

            override fun onFilterRequested() {
                showCategoriesChooser()
            }

        }

        categories_list.listener = object : GiftCardCategoryChooserView.Listener {
            override fun onClosed() {
                hideCategoriesChooser()
            }

            override fun onCategorySelected(category: String) {
                // The chosen category is applied as the list's search text, and the chooser is
                // closed.
                gift_card_list.setSearchInput(category)
                hideCategoriesChooser()
            }

        }

        gift_card_details.listener = object : GiftCardDetailsView.Listener {
            override fun onClosed() {
                hideGiftCardDetails()
            }

            override fun onGiftCardSelected(giftCard: GiftCard, amount: Float) {
                // The UI is updated first and the choice is persisted afterwards on bgThread. If
                // cardId is null or no card is found, nothing is saved and the current fields keep
                // their old values.
                hideGiftCardDetails()
                showAttachedGiftCard(giftCard, amount)
                this@AddGiftCardFragment.bgThread?.post {
                    cardId?.let { this@AddGiftCardFragment.getMainDao()?.getCardSync(it)?.let { it1 ->
                        currentGiftCardId = giftCard.gift_card_id
                        currentGiftCardAmount = amount
                        it1.selectedGiftCard = giftCard
                        it1.selectedGiftCardAmount = amount
                        // The whole card is written back with its gift card fields replaced.
                        this@AddGiftCardFragment.getMainDao()?.insertCard(it1)
                    } }
                }
            }
        }

        prompt_banner_close.onClick {
            closePromptBanner()
        }

        continue_button.onClick {
            this@AddGiftCardFragment.navigate(R.id.action_addGiftCardFragment_to_address, bundleOf("card_id" to cardId))
        }

        attached_gift_card.listener = object : AttachedGiftCardView.Listener {
            override fun onEditGiftCard() {
                // Editing needs a known gift card id. It reopens the details overlay with the
                // stored amount preselected.
                currentGiftCardId?.let { showGiftCardDetails(it, currentGiftCardAmount) }
            }

            override fun onRemoveGiftCard() {
                hideAttachedGiftCard()
                this@AddGiftCardFragment.bgThread?.post {
                    // Clears the fragment fields and the stored card's gift card and amount, then
                    // saves the card. The view is already fading out by this point.
                    this@AddGiftCardFragment.bgThread?.post { cardId?.let { this@AddGiftCardFragment.getMainDao()?.getCardSync(it)?.let { it1 ->
                        currentGiftCardId = null
                        currentGiftCardAmount = null
                        it1.selectedGiftCard = null
                        it1.selectedGiftCardAmount = null
                        this@AddGiftCardFragment.getMainDao()?.insertCard(it1)
                    } } }
                }
            }
        }

        // The list stays hidden behind the loading indicator until the stored card has been read.
        // If cardId is null or the card is not found, neither branch below runs and the indicator
        // stays.
        gift_cards_loading.visibility = View.VISIBLE
        gift_card_list.visibility = View.GONE
        // Show the gift card already attached to this card, or the list if there is none
        bgThread?.post {
            cardId?.let {
                this@AddGiftCardFragment.getMainDao()?.getCardSync(it)?.let { card ->
                    val selectedGiftCard = card.selectedGiftCard
                    if (selectedGiftCard != null) {
                        currentGiftCardId = selectedGiftCard.gift_card_id
                        currentGiftCardAmount = card.selectedGiftCardAmount
                        // Back on the UI thread, currentGiftCardId is checked again, because a
                        // removal may have cleared it in the meantime.
                        attached_gift_card?.post {
                            if (currentGiftCardId != null) {
                                gift_cards_title.text = null
                                continue_button.textResource = R.string.continue_onboarding
                                gift_cards_loading?.visibility = View.GONE
                                attached_gift_card?.visibility = View.VISIBLE
                                // A missing stored amount is shown as 0f.
                                attached_gift_card?.updateView(selectedGiftCard.card_image_url, selectedGiftCard.name, card.selectedGiftCardAmount ?: 0f)
                            }
                        }
                    } else {
                        gift_card_list?.post {
                            gift_cards_loading?.visibility = View.GONE
                            gift_card_list?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * true shows the status bar background, and shows the navigation bar background only when
     * hasNavBar reports one. false hides both. Either way the final layout is handed to
     * setFullScreen.
     */
    private fun setFullscreen(fullScreen: Boolean) {
        if (fullScreen) {
            if (hasNavBar(context?.windowManager)) {
                navbarBackground.visibility = View.VISIBLE
            } else {
                navbarBackground.visibility = View.GONE
            }
            statusbarBackground.visibility = View.VISIBLE
        } else {
            navbarBackground.visibility = View.GONE
            statusbarBackground.visibility = View.GONE
        }
        setFullScreen(fullScreen, navbarBackground, statusbarBackground, 2)
    }

    /**
     * Slides the chooser up from one screen height below to its place, e.g. translationY 1920 → 0.
     * The GONE check stops a second slide-in while it is already shown.
     */
    fun showCategoriesChooser() {
        if (categories_list.visibility == View.GONE) {
            val animator = ValueAnimator.ofFloat(screenHeight ?: 0f, 0f)
            animator.addUpdateListener {
                categories_list.translationY = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    // It becomes visible only once the animation starts, so it first appears at
                    // the off-screen offset.
                    categories_list?.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    categories_list?.closeKeyboard()
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        }
    }

    /**
     * Slides the chooser down by one screen height. It stays VISIBLE until the end so the slide
     * can be seen, which means a repeat call during the slide still passes the check.
     */
    fun hideCategoriesChooser() {
        if (categories_list.visibility == View.VISIBLE) {
            val animator = ValueAnimator.ofFloat(0f, screenHeight ?: 0f)
            animator.addUpdateListener {
                categories_list.translationY = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    categories_list?.closeKeyboard()
                    categories_list?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        }
    }

    /**
     * Opens the details overlay for one gift card. It is reset before becoming visible so old
     * content is not shown during the slide.
     */
    fun showGiftCardDetails(giftCardId: Int, preselectedAmount: Float?) {
        if (gift_card_details.visibility == View.GONE) {
            val animator = ValueAnimator.ofFloat(screenHeight ?: 0f, 0f)
            animator.addUpdateListener {
                gift_card_details.translationY = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    gift_card_details.reset()
                    gift_card_details.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    gift_card_details?.closeKeyboard()
                    // The gift card is loaded only after the slide ends. Then both bar backgrounds
                    // are hidden through setFullscreen(false).
                    gift_card_details?.loadGiftCard(giftCardId, preselectedAmount)
                    setFullscreen(false)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        }
    }

    /**
     * Closes the details overlay. At the end the bar backgrounds are restored with
     * setFullscreen(true) before the view is set to GONE.
     */
    fun hideGiftCardDetails() {
        if (gift_card_details.visibility == View.VISIBLE) {
            val animator = ValueAnimator.ofFloat(0f, screenHeight ?: 0f)
            animator.addUpdateListener {
                gift_card_details.translationY = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    gift_card_details?.closeKeyboard()
                    setFullscreen(true)
                    gift_card_details?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        }
    }

    /**
     * Fades the attached-card view in from alpha 0 to 1, filling it at the start. If it is already
     * visible, only its content is replaced. At the end the title is cleared and the continue
     * button is relabelled.
     */
    fun showAttachedGiftCard(giftCard: GiftCard, amount: Float) {
        if (attached_gift_card.visibility == View.GONE) {
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.addUpdateListener {
                attached_gift_card.alpha = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    attached_gift_card?.visibility = View.VISIBLE
                    attached_gift_card?.updateView(giftCard.card_image_url, giftCard.name, amount)
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    attached_gift_card?.closeKeyboard()
                    gift_cards_title.text = null
                    continue_button.textResource = R.string.continue_onboarding
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        } else {
            attached_gift_card?.updateView(giftCard.card_image_url, giftCard.name, amount)
        }
    }

    /**
     * Fades the attached-card view out. The list is made visible at the start so it shows through
     * during the fade. At the end the title and the skip label are restored.
     */
    fun hideAttachedGiftCard() {
        if (attached_gift_card.visibility == View.VISIBLE) {
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.addUpdateListener {
                attached_gift_card.alpha = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    gift_card_list?.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    attached_gift_card?.visibility = View.GONE
                    gift_cards_title.textResource = R.string.gift_cards
                    continue_button.textResource = R.string.skip
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        }
    }

    /**
     * Closes the details overlay before the category chooser, one per press. Returning false
     * leaves the press to the activity.
     */
    override fun onBackPressed(): Boolean {
        return if (gift_card_details.visibility == View.VISIBLE) {
            hideGiftCardDetails()
            true
        } else if (categories_list.visibility == View.VISIBLE) {
            hideCategoriesChooser()
            true
        } else {
            false
        }
    }

    private fun closePromptBanner() {
        if (prompt_banner.visibility == View.VISIBLE) {
            // Slides the banner up by its own height, e.g. a 180px banner goes from translationY 0
            // to -180, then it is set to GONE.
            val animator = ValueAnimator.ofFloat(0f, -prompt_banner.height.toFloat())
            animator.addUpdateListener {
                prompt_banner.translationY = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    prompt_banner?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animator.start()
        }
    }

    /**
     * Hides both overlays (each hide does nothing when its overlay is already GONE) and resets the
     * list.
     */
    fun reset() {
        hideGiftCardDetails()
        hideCategoriesChooser()
        gift_card_list.reset()
    }

    companion object {
        /**
         * Must match the "card_id" key that navigation bundles use for this argument.
         */
        private const val ARGS_CARDID = "card_id"
    }
}
