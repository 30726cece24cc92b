/*
 * Shows a stored card as a set of flippable pages and turns the main button into an action that
 * depends on the preview type passed in the arguments. onViewCreated wires the page-change
 * listener, reads the card by id on bgThread and posts it back to the UI thread, where updateCard
 * rebuilds the page list, reloads the background audio and adds the page indicator. Background
 * music starts only after the cover page's media has loaded; whichever of the cover media and the
 * audio finishes last triggers resumeMedia. sendCard reads previewType again to choose the tracked
 * button name and the action: copying into a draft, checking the cover, navigating or closing.
 */
package galvetro.cardsnacks.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import galvetro.cardsnacks.R
import galvetro.cardsnacks.api.markGalvetroAsOpened
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.shouldShowGiftCards
import galvetro.cardsnacks.shouldShowGiftCardsScreen
import galvetro.cardsnacks.utils.AudioMediaHandler
import galvetro.cardsnacks.utils.ExoPlayerHandler
import galvetro.cardsnacks.utils.MediaHandler
import galvetro.cardsnacks.utils.endTimedEvent
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.startTimedEvent
import galvetro.cardsnacks.utils.toPx
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.views.CardFlippableView
import galvetro.cardsnacks.views.CardPageDecorationTapToOpen
import galvetro.cardsnacks.views.CardPageView
import galvetro.cardsnacks.views.GiftCardPageView
import galvetro.cardsnacks.views.PageIndicator
import galvetro.cardsnacks.views.PreviewMessagePage
import org.jetbrains.anko.sdk27.coroutines.onClick

class PreviewCard : BaseFragment() {

    /**
     * Argument keys and preview type codes. The type code picks the button label in onViewCreated,
     * the extra pages in updateCard and the button action in sendCard.
     */
    companion object {
        const val ARGS_CARD_ID = "card_id"
        const val ARGS_PREVIEW_TYPE = "preview_type"
        const val PREVIEW_TYPE_NORMAL = 0
        const val PREVIEW_TYPE_PRESEND = 1
        const val PREVIEW_TYPE_INBOX = 2
        const val PREVIEW_TYPE_SENT = 3
        const val PREVIEW_TYPE_GIFT_CARD = 4
        const val ARGS_SHOULD_DOWNLOAD_CARD = "should_download_card"
    }

    override fun getStatusBarType(): Int =
            1

    override fun getLayoutId(): Int =
            R.layout.preview_card

    /**
     * Assigned on bgThread in onViewCreated and read on the UI thread by the send button; while it
     * is still null, tapping the button does nothing.
     */
    internal var card: Card? = null
    /**
     * Set by cardPlaybackListener.onMediaLoaded and checked in the audio listener's onLoaded, so
     * the music starts whichever of the two loads finishes last.
     */
    internal var coverLoaded = false

    /**
     * Lets onMediaLoaded ignore load events from pages other than the cover.
     */
    private var coverPage: CardPageView? = null
    /**
     * Null only when there are no arguments, which skips the card load entirely; a missing key
     * yields 0 from Bundle.getInt.
     */
    private val cardId by lazy { arguments?.getInt(ARGS_CARD_ID) }
    /**
     * A missing argument bundle falls back to PREVIEW_TYPE_NORMAL, and a missing key also reads as
     * 0, which is the same value.
     */
    private val previewType by lazy { arguments?.getInt(ARGS_PREVIEW_TYPE) ?: PREVIEW_TYPE_NORMAL }

    /**
     * A single decoration instance, attached to the first page in updateCard and shown or hidden
     * on page changes.
     */
    private val tapToOpen by lazy { CardPageDecorationTapToOpen(requireContext()) }

    /**
     * Starts at -1 so the first real page selection always counts as a change and gets tracked.
     */
    private var currentSelectedPage: Int = -1
    private var pageIndicator: PageIndicator? = null

    internal val backgroundMusicMediaHandler by lazy { AudioMediaHandler(this) }
    private val backgroundMusicMediaHandlerListener = object : MediaHandler.Listener {
        override fun onLoaded() {
            // Covers the case where the audio loads after the cover; when the audio loads first,
            // onMediaLoaded resumes it instead.
            if (coverLoaded) {
                (backgroundMusicMediaHandler)?.resumeMedia()
            }
        }

        override fun onLoop(readyForPlaying: Boolean) {
        }

        override fun onStateChanged(state: Int, playWhenReady: Boolean) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before updateCard calls loadMedia, or the onLoaded callback would not reach
        // this listener.
        backgroundMusicMediaHandler.listener = backgroundMusicMediaHandlerListener
        setupAndroidUI(
            this,
            view.findViewById(R.id.navbarBackground),
            view.findViewById(R.id.statusbarBackground)
        )

        view.findViewById<CardFlippableView>(R.id.cardView).run {
            listener = object : CardFlippableView.Listener {
                override fun onDisplayed() { addPageIndicator() }
                override fun onClicked() { }
                override fun onSwiped() { }
                override fun onSelectedPageUpdated() {
                    val cardView = view.findViewById<CardFlippableView>(R.id.cardView) ?: return
                    // Repeated callbacks for the same page are dropped, so the tracking event and
                    // media switching run once per actual change.
                    if (cardView.selectedPage == currentSelectedPage) return

                    currentSelectedPage = cardView.selectedPage
                    trackEvent("CPV_PageNumberLoaded",
                            bundleOf("LoadedFrom" to cardView.selectedPage)
                                    )

                    pageIndicator?.selectPage(cardView.selectedPage)

                    // Only the video on the selected page keeps playing
                    for ((index, page) in cardView.pages.withIndex()) {
                        // Pages that are not CardPageView, or whose handler is not an
                        // ExoPlayerHandler, are skipped.
                        val handler = (page as? CardPageView)?.mediaHandler as? ExoPlayerHandler ?: continue
                        if (index == cardView.selectedPage) {
                            handler.resumeMedia()
                        } else {
                            handler.pauseMedia()
                        }
                    }

                    // The tap-to-open hint only belongs to the first page; leaving it hides the
                    // hint, and returning restarts its timer.
                    if (cardView.selectedPage != 0) {
                        tapToOpen.cancelVisibilityTimerAndHide()
                    } else {
                        tapToOpen.startVisibilityTimer()
                    }
                }
            }
        }

        (cardId)?.let {
            // The database read runs off the UI thread; posting through the back button's view
            // brings updateCard back onto the UI thread. If bgThread is null, nothing is loaded.
            bgThread?.post {
                card = getMainDao()?.getCardSync(it)
                ((card)?.let { card ->
                    view.findViewById<ImageView>(R.id.back)?.post {
                        updateCard(card)
                    }
                })
            }
        }

        view.findViewById<TextView>(R.id.send_card).run {
            onClick {
                card?.let { c ->
                    sendCard(c)
                }
            }
        }

        view.findViewById<ImageView>(R.id.back).run {
            onClick {
                navigateUp()
            }
        }

        // Only the label is set here; sendCard maps the same preview type to the matching action.
        when (previewType) {
            PREVIEW_TYPE_NORMAL -> {
                view.findViewById<TextView>(R.id.send_card).run { setText(R.string.personalize_card) }
            }
            PREVIEW_TYPE_PRESEND -> {
                view.findViewById<TextView>(R.id.send_card).run { setText(R.string.send_card) }
            }
            PREVIEW_TYPE_INBOX -> {
                view.findViewById<TextView>(R.id.send_card).run { setText(R.string.reply) }
            }
            PREVIEW_TYPE_SENT -> {
                view.findViewById<TextView>(R.id.send_card).run { setText(R.string.use_again) }
            }
            PREVIEW_TYPE_GIFT_CARD -> {
                view.findViewById<TextView>(R.id.send_card).run { setText(R.string.dismiss) }
            }
        }
    }

    private fun addPageIndicator() {
        // The indicator appears only with more than one page, e.g. not for a cover-only card. It
        // runs from both onDisplayed and updateCard, so the one PageIndicator is reused and
        // detached from any earlier parent before being added again.
        if (view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.size ?: 0 > 1) {
            context?.run {
                val cardBounds = view?.findViewById<CardFlippableView>(R.id.cardView)?.getPageBounds()
                if (pageIndicator == null) pageIndicator = PageIndicator(this)
                pageIndicator?.initialize(
                    view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.size ?: 0,
                    view?.findViewById<CardFlippableView>(R.id.cardView)?.selectedPage ?: 0)

                (pageIndicator?.parent as? ViewGroup)?.removeView(pageIndicator)
                view?.findViewById<FrameLayout>(R.id.page_indicator_container)
                        ?.addView(pageIndicator)
                pageIndicator?.run {
                    layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // 8dp padding above and below, converted to pixels.
                    setPadding(0, 8f.toPx(resources), 0, 8f.toPx(resources))
                    // Kept invisible until the posted block has positioned it, so it never shows
                    // at the container's default spot.
                    visibility = View.INVISIBLE
                    // Place the indicator centered below the page once it has been measured
                    post {
                        if (cardBounds != null) {
                            val width = pageIndicator?.width ?: 0
                            val height = pageIndicator?.height ?: 0
                            // Centers the indicator horizontally on the page, e.g. x=100, page
                            // width 400 and indicator width 60 give r=330 and l=270 around the
                            // center 300. t leaves a gap one indicator height tall below the page:
                            // y=50, height 600 and indicator height 20 give t=670 and b=690.
                            val r = cardBounds.x + (cardBounds.width / 2f) + (width / 2f)
                            val l = r - width
                            val t = cardBounds.y + cardBounds.height + height
                            val b = t + height
                            pageIndicator?.layout(l.toInt(), t, r.toInt(), b)
                            pageIndicator?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    internal fun updateCard(card: Card) {
        trackEvent("CPV_PreviewLoaded",
                bundleOf(
                    "LoadedFrom" to loadedFrom,
                    "CardID" to card.id
                )
        )
        // Only inbox previews record the card as opened.
        if (previewType == PREVIEW_TYPE_INBOX) {
            persistCardOpening(card)
        }
        context?.run {
            // Any previous track is released before loading so that repeated calls do not keep an
            // older player running. The false argument is passed as is.
            backgroundMusicMediaHandler.releaseMedia()
            backgroundMusicMediaHandler.loadMedia(card.audio_url, this, false)

            // The pages are rebuilt in a fixed order: cover, message, the preview message page
            // (normal type only), then the gift card. onMediaResumed treats indexes 0 and 1 as the
            // cover and the message.
            view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.clear()


            CardPageView.buildCoverPageView(this, this@PreviewCard, card, cardPlaybackListener)?.let {
                coverPage = it
                view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.add(it)
            }

            CardPageView.buildMessagePageView(this, this@PreviewCard, card, cardPlaybackListener)?.let {
                view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.add(it)
            }

            if (previewType == PREVIEW_TYPE_NORMAL) {
                PreviewMessagePage(this).let {
                    view?.findViewById<CardFlippableView>(R.id.cardView)?.run { pages.add(it) }
                }
            }

            GiftCardPageView.buildGiftCardPageView(this, card, previewType == PREVIEW_TYPE_INBOX)?.let {
                view?.findViewById<CardFlippableView>(R.id.cardView)?.run { pages.add(it) }
            }

            // The tap-to-open hint is added only when there is a page to open to. It starts as
            // GONE and its timer controls when it appears.
            if (view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.size ?: 0 > 1) {
                view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.get(0)?.let {
                    tapToOpen.visibility = View.GONE
                    tapToOpen.startVisibilityTimer()
                    it.addDecoration(tapToOpen)
                }
            }
            // Loading happens after every page is added, so the view sees the full list.
            view?.findViewById<CardFlippableView>(R.id.cardView)?.load()

            addPageIndicator()
        }
    }

    private val cardPlaybackListener = object : CardPageView.Listener {
        override fun onMediaLoaded(page: CardPageView) {
            view?.findViewById<CardFlippableView>(R.id.cardView)?.post {
                view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.get(0)
            }
            // When no cover page was built, a load from any page starts the music.
            if (coverPage != null && page != coverPage) return
            coverLoaded = true
            backgroundMusicMediaHandler.resumeMedia()
        }

        override fun onMediaResumed(page: CardPageView) {
            val index = view?.findViewById<CardFlippableView>(R.id.cardView)?.pages?.indexOf(page) ?: 0
            // Both flags default to true when the card is null, which means the volume is not
            // lowered.
            val loopCover = card?.should_cover_visual_loop ?: true
            val loopMessage = card?.should_message_visual_loop ?: true

            // Lower the background music while a non-looping visual plays
            if ((index == 0 && !loopCover) || (index == 1 && !loopMessage)) {
                backgroundMusicMediaHandler.attenuateVolume()
            }
        }

        override fun onMediaPaused(page: CardPageView) {
            // Any page pausing restores the volume, whether or not it had lowered it.
            backgroundMusicMediaHandler.restoreVolume()
        }
    }

    override fun onResume() {
        super.onResume()

        // Paired with endTimedEvent in onPause, so each visible stretch is timed.
        startTimedEvent("CPV_TimeSpentOnPage")
    }

    override fun onPause() {
        super.onPause()

        endTimedEvent("CPV_TimeSpentOnPage")
    }

    private fun sendCard(card: Card) {
        trackEvent("CPV_TappedRedButton",
                bundleOf("ButtonName" to when (previewType) {
                    PREVIEW_TYPE_NORMAL -> "Use_This"
                    PREVIEW_TYPE_PRESEND -> "Send"
                    PREVIEW_TYPE_INBOX -> "reply"
                    PREVIEW_TYPE_SENT -> "Use Again"
                    else -> "Use Again"
                }))

        when (previewType) {
            PREVIEW_TYPE_NORMAL -> {
                bgThread?.post {
                    // Falls back to -1 when the DAO is unavailable.
                    val draftId = getMainDao()?.draftCardId ?: -1
                    val newCard = Card(
                        draftId,
                        cover_thumbnail = card.cover_thumbnail,
                        cover_visual_type = card.cover_visual_type,
                        cover_visual_url = card.cover_visual_url,
                        audio_source = card.audio_source,
                        audio_url = card.audio_url,
                        audio_name = card.audio_name,
                        suggested_galvetro_id = card.id,
                        should_cover_visual_loop = card.cover_visual_type != "video",
                        category_slug = card.category_slug
                    )

                    getMainDao()?.insertCard(newCard)
                    getSettingsDao()?.markCardEditorOpened()

                    // Opens the editor on the new draft, starting on the message page.
                    navigate(
                        R.id.action_previewCard_to_cardEditor,
                        bundleOf("cardid" to newCard.id, "open_on_message" to true)
                    )
                }
            }
            PREVIEW_TYPE_PRESEND -> {
                // A card without a cover URL cannot be sent; the dialog asks the user to add one.
                if (card.cover_visual_url.isNullOrBlank()) {
                    showDialog(
                        titleResourceId = R.string.cardsnack_empty,
                        contentResourceId = R.string.please_add_a_cover,
                        positiveButtonResourceId = android.R.string.ok
                    )
                } else {
                    // The gift card step is inserted only when both flags allow it; otherwise the
                    // flow goes straight to the address screen.
                    if (shouldShowGiftCards() && shouldShowGiftCardsScreen()) {
                        navigate(
                            R.id.action_previewCard_to_addGiftCardFragment,
                            bundleOf("card_id" to card.id)
                        )
                    } else {
                        navigate(
                            R.id.action_previewCard_to_address,
                            bundleOf("card_id" to card.id)
                        )
                    }
                }
            }
            PREVIEW_TYPE_INBOX -> {
                navigate(
                    R.id.action_previewCard_to_webSearch,
                    bundleOf("search_term" to getString(R.string.thank_you))
                )
            }
            PREVIEW_TYPE_SENT -> {
                bgThread?.post {
                    val draftId = getMainDao()?.draftCardId ?: -1
                    // Unlike the normal copy, this one also carries the cover and message pages
                    // and leaves should_cover_visual_loop at the Card default.
                    val newCard = Card(
                        draftId,
                        cover_thumbnail = card.cover_thumbnail,
                        cover_visual_type = card.cover_visual_type,
                        cover_visual_url = card.cover_visual_url,
                        audio_source = card.audio_source,
                        audio_url = card.audio_url,
                        audio_name = card.audio_name,
                        suggested_galvetro_id = card.id,
                        category_slug = card.category_slug,
                        coverPage = card.coverPage,
                        messagePage = card.messagePage
                    )
                    getMainDao()?.insertCard(newCard)

                    navigate(
                        R.id.action_previewCard_to_cardEditor,
                        bundleOf("cardid" to newCard.id)
                    )
                }
            }
            PREVIEW_TYPE_GIFT_CARD -> {
                navigateUp()
            }
        }
    }

    private fun persistCardOpening(card: Card) {
        // Only unopened or pending cards are updated, so viewing an already opened card does not
        // lower the count again.
        when (card.status) {
            "unopened", "pending" -> {
                markGalvetroAsOpened(card.id)
                bgThread?.post {
                    // Store the card as opened locally as well
                    card.apply { status = "opened" }
                    getMainDao()?.insertCard(card)

                    // The count is clamped at zero, e.g. 0 - 1 = -1 is stored as 0.
                    val unopenedCount = (getSettingsDao()?.unopenedCount ?: 0) - 1
                    getSettingsDao()?.unopenedCount = unopenedCount.coerceAtLeast(0)
                }
            }
        }
    }
}
