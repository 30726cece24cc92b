/*
 * Drives the screen for editing a two-page card (cover and message) shown in a CardFlippableView,
 * along with its optional background music and gift card. Each onResume clears the pages, loads
 * the card by id from the main DAO on bgThread, then posts initCard to rebuild both pages, the
 * manager views and the page indicator on the view's thread. Edits change the shared in-memory
 * card field, which is written back with insertCard on pause, before opening the page editor and
 * before sending to preview. Importing music runs from the permission request to the file picker,
 * then to the storage helper's copy callback and finally to setFileForBackgroundMusic. The
 * reloadCardOnResume flag stops the resume after the picker from replacing that in-memory card.
 */
package galvetro.cardsnacks.screens.cardeditor

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.justadeveloper96.permissionhelper.PermissionHelper
import java.io.File
import galvetro.cardsnacks.MainActivity
import galvetro.cardsnacks.R
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.AudioTrack
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.giftcards.AddGiftCardView
import galvetro.cardsnacks.screens.music.MusicSelectionView
import galvetro.cardsnacks.setPendingReminder
import galvetro.cardsnacks.shouldShowGiftCards
import galvetro.cardsnacks.utils.ExoPlayerHandler
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelper
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants
import galvetro.cardsnacks.utils.endTimedEvent
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.showDialog
import galvetro.cardsnacks.utils.startTimedEvent
import galvetro.cardsnacks.utils.toPx
import galvetro.cardsnacks.utils.trackAppsFlyerEvent
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CardFlippableView
import galvetro.cardsnacks.views.CardPageView
import galvetro.cardsnacks.views.OnBoardingView
import galvetro.cardsnacks.views.PageEditControlsDecorationView
import galvetro.cardsnacks.views.PageIndicator
import org.jetbrains.anko.textResource
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * onBackPressed always returns true, so this fragment handles every back press itself, either by
 * closing an open chooser or by asking to leave.
 */
class CardEditor : BaseFragment(), MainActivity.BackButtonAware {

    companion object {
        /**
         * Argument key for the Int card id that onResume loads from the DAO.
         */
        const val ARGS_CARD_ID = "cardid"
        /**
         * Argument key for a Boolean that, when true, makes the editor open on the message page
         * instead of the cover.
         */
        const val ARGS_OPEN_ON_MESSAGE = "open_on_message"
    }

    /**
     * Makes the openOnMessage argument choose the starting page only on the first onViewCreated. A
     * later view recreation keeps whatever page showingCover already holds.
     */
    private var openOnMessageRead = false
    private var pageIndicator: PageIndicator? = null

    /**
     * Created on first use. Only copies of type AUDIO are acted on, and their absolute path is
     * handed to setFileForBackgroundMusic.
     */
    private val storageAccessFrameworkHelper: StorageAccessFrameworkHelper by lazy {
        StorageAccessFrameworkHelper(
            this,
            object : StorageAccessFrameworkHelper.Listener {
                override fun onFileCopied(copiedFile: File, type: StorageAccessFrameworkHelperConstants.FileType) {
                    if (type == StorageAccessFrameworkHelperConstants.FileType.AUDIO)
                        setFileForBackgroundMusic(copiedFile.absolutePath)
                }
                override fun onFileCopyStarted(copiedFile: File, type: StorageAccessFrameworkHelperConstants.FileType) {}
                override fun onException(e: Exception) {}
            }
        )
    }

    override fun getLayoutId(): Int = R.layout.card_editor
    
    override fun getStatusBarType(): Int  = 1

    /**
     * Created once on first access with viewLifecycleOwner, and yields null if there is no context
     * at that moment. Every listener callback first hides the audiotrack_chooser BottomDialog.
     */
    private val audiotrackChooserDialog: MusicSelectionView? by lazy {
        context?.let {
            val res = MusicSelectionView(it, viewLifecycleOwner)
            res.listener = object : MusicSelectionView.Listener {
                override fun onBack() {
                    requireView().findViewById<BottomDialog>(R.id.audiotrack_chooser).hide()
                }

                override fun onMusicSelected(audioTrack: AudioTrack) {
                    requireView().findViewById<BottomDialog>(R.id.audiotrack_chooser).hide()
                    setAudioTrack(audioTrack)
                }

                // Asks for storage read permission. The grant callback in permissionHelper then
                // opens the file picker, and any exception thrown by the request is swallowed.
                override fun onAddYourOwnClicked() {
                    requireView().findViewById<BottomDialog>(R.id.audiotrack_chooser).hide()
                    trackEvent("CE_Audio_ImportFromDeviceSelected")
                    try {
                        permissionHelper.requestPermission(
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), 4747
                        )
                    } catch (ex: Exception) { }

                }

            }
            res
        }
    }

    /**
     * Built once like the music chooser. onBack ends the timed event that showGiftCardChooser
     * started.
     */
    private val giftCardChooserDialog: AddGiftCardView? by lazy {
        context?.let {
            val res = AddGiftCardView(it)
            res.listener = object : AddGiftCardView.Listener {
                override fun onBack() {
                    requireView().findViewById<BottomDialog>(R.id.giftcard_chooser).hide()
                    endTimedEvent("CE_Gifrcard_timeSpentOnPage")
                }

                // Restores the full-screen state and hides the dialog. Tracking and setGiftCard
                // run only when both the gift card's name and the amount are non-null, so a null
                // amount changes nothing.
                override fun onGiftCardSelected(card: GiftCard, amount: Float?) {
                    setFullScreen(true, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground), 2)
                    requireView().findViewById<BottomDialog>(R.id.giftcard_chooser).hide()
                    card?.name?.let {
                        // Inside this lambda, it is still the gift card name from the outer let,
                        // and floatAmount is the chosen amount.
                        amount?.let {floatAmount ->
                            trackAppsFlyerEvent("af_add_to_cart", mapOf(
                                "af_content_id" to it,
                                "af_revenue" to floatAmount
                            ))
                            setGiftCard(card, floatAmount)
                        }
                    }
                }

                override fun onFullscreenRequested(isFullscreen: Boolean) {
                    setFullScreen(isFullscreen, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground), 2)
                }

            }
            res
        }
    }

    /**
     * Null when the fragment has no arguments. Bundle.getInt gives 0 when the key is absent.
     */
    private val cardId by lazy {
        this.arguments?.getInt(ARGS_CARD_ID)
    }

    /**
     * Falls back to false when there are no arguments or the key is missing.
     */
    private val openOnMessage by lazy {
        this.arguments?.getBoolean(ARGS_OPEN_ON_MESSAGE) ?: false
    }

    /**
     * True by default. showFilePicker clears it so that only the next onResume skips reloading,
     * and onResume sets it back to true at its end.
     */
    private var reloadCardOnResume = true

    /**
     * Tracks whether page 0 (the cover) is selected. setShowCover updates it from
     * onSelectedPageUpdated. It picks tracking event names, the onboarding text and the page
     * initCard selects.
     */
    private var showingCover: Boolean = true

    /**
     * Null until onResume's background load assigns it, so every setter below does nothing before
     * the card has loaded.
     */
    internal var card: Card? = null

    private val permissionHelper: PermissionHelper by lazy {
        PermissionHelper(this).setListener(object : PermissionHelper.PermissionsListener {
            // The request code is not checked, so any granted request opens the audio file picker.
            override fun onPermissionGranted(request_code: Int) {
                showFilePicker()
            }

            override fun onPermissionRejectedManyTimes(rejectedPerms : MutableList<String>, request_code: Int) {

            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded to the helper only on API 23 and above, where runtime permissions
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the picker result to the storage helper, which copies the chosen file and reports
        // back through its listener.
        storageAccessFrameworkHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tracking
        trackEvent("Editor_viewDidload")

        // Config
        if (!openOnMessageRead) {
            // Starts on the cover unless the arguments asked for the message page.
            showingCover = !openOnMessage
        }
        openOnMessageRead = true

        // Onboarding
        bgThread?.post {
            // The flag is read and then set to true before anything is shown, so the onboarding
            // appears at most once per stored settings.
            val cardEditorOnBoardShown = getSettingsDao()?.getBoolean("onboarding_cardeditor") ?: false
            getSettingsDao()?.setBoolean("onboarding_cardeditor", true)
            if (!cardEditorOnBoardShown) {
                // Leaves the background task quietly if the fragment has lost its context.
                val context = context ?: return@post
                if (shouldShowGiftCards()) {
                    // View work is posted to the onboarding view so it runs on that view's thread
                    // rather than on bgThread. With gift cards enabled, an extra page is inflated
                    // and added before the onboarding is made visible.
                    requireView().findViewById<OnBoardingView>(R.id.onboarding)?.post {
                        val onBoard = View.inflate(context, R.layout.card_editor_onboarding_gift_cards, null)
                        setupAndroidUI(this, onBoard.findViewById(R.id.onboarding_fake_navbar), null)
                        requireView().findViewById<OnBoardingView>(R.id.onboarding)?.pages?.add(onBoard)
                        requireView().findViewById<OnBoardingView>(R.id.onboarding)?.updateAdapter()
                        requireView().findViewById<OnBoardingView>(R.id.onboarding)?.visibility = View.VISIBLE
                    }
                }else {
                    requireView().findViewById<OnBoardingView>(R.id.onboarding)?.post {
                        requireView().findViewById<OnBoardingView>(R.id.onboarding)?.visibility = View.VISIBLE
                    }
                }
            }
        }

        // UI
        requireView().findViewById<TextView>(R.id.onboarding_text1)?.textResource = if (showingCover) R.string.onboarding_cardeditor_cover else R.string.onboarding_cardeditor_message
        setupAndroidUI(this, requireView().findViewById(R.id.navbarBackground), requireView().findViewById(R.id.statusbarBackground))
        setupAndroidUI(this, requireView().findViewById(R.id.onboarding_fake_navbar), null)
        requireView().findViewById<TextView>(R.id.send_card).onClick { send() }
        requireView().findViewById<ImageView>(R.id.back).onClick {
            // The on-screen back arrow takes the same path as the system back button, but reports
            // isAndroidButton as false.
            confirmCardDeletion(false)
        }
        requireView().findViewById<GiftCardManagerView>(R.id.gift_card_manager).listener = object : GiftCardManagerView.Listener {
            // Adding and changing a gift card both open the same chooser.
            override fun onAddGiftCard() {
                showGiftCardChooser()
            }

            override fun onChangeGiftCard() {
                showGiftCardChooser()
            }

            // Clears both gift card fields at once, without a confirmation, and refreshes the
            // amount shown.
            override fun onRemoveGiftCard() {
                trackEvent("CE_GifrCard_TappedDelete")
                card?.apply {
                    selectedGiftCard = null
                    selectedGiftCardAmount = null
                    updateGiftCardUI(this)
                }
            }

        }
        requireView().findViewById<MusicManagerView>(R.id.music_manager).listener = object : MusicManagerView.Listener {
            override fun onPreviewMusic() {
                trackEvent("CE_Audio_TappedPlay")
                // Title and URL come from the current card and are null if it has not loaded yet.
                BackgroundMusicPreviewDialog().apply {
                    trackTitle = card?.audio_name
                    trackURL = card?.audio_url
                }.show(childFragmentManager, "BackgroundMusicPreviewDialog")
            }

            override fun onChangeMusic() {
                showAddMusicDialog()
            }

            override fun onRemoveMusic() {
                trackEvent("CE_Audio_TappedDelete")
                // Passing null clears the audio URL, name and source, which marks the music
                // manager as empty.
                setAudioTrack(null)
            }

            override fun onAddMusic() {
                showAddMusicDialog()
            }

        }
        requireView().findViewById<ConstraintLayout>(R.id.cover_message_container).onClick {
            togglePage()
        }
        // The gift card manager is shown only when shouldShowGiftCards allows it.
        requireView().findViewById<GiftCardManagerView>(R.id.gift_card_manager).visibility = if (shouldShowGiftCards()) View.VISIBLE else View.GONE

        requireView().findViewById<CardFlippableView>(R.id.cardView).listener = object : CardFlippableView.Listener {
            // Called when the flippable view is displayed. It may add the indicator a second time
            // after initCard does, and addPageIndicator handles that.
            override fun onDisplayed() {
                addPageIndicator()
            }

            // Expects the cover at index 0 and the message at index 1, the two pages initCard
            // always adds. For the selected page, when its looping flag is set and its media is an
            // ExoPlayerHandler, that media resumes and the other page's ExoPlayer media pauses.
            // For example, flipping to the message with should_message_visual_loop true resumes
            // the message video and pauses the cover video.
            override fun onSelectedPageUpdated() {
                requireView().findViewById<CardFlippableView>(R.id.cardView)?.apply {
                    setShowCover(selectedPage == 0)
                    val cover = pages[0]
                    val message = pages[1]
                    if (selectedPage == 0 && card?.should_cover_visual_loop == true && cover is CardPageView) {
                        val coverMedia = cover.mediaHandler
                        if (coverMedia is ExoPlayerHandler) {
                            coverMedia.resumeMedia()
                            if (message is CardPageView) {
                                val messageMedia = message.mediaHandler
                                if (messageMedia is ExoPlayerHandler) {
                                    messageMedia.pauseMedia()
                                }
                            }
                        }
                    }
                    if (selectedPage == 1 && card?.should_message_visual_loop == true && message is CardPageView) {
                        val messageMedia = message.mediaHandler
                        if (messageMedia is ExoPlayerHandler) {
                            messageMedia.resumeMedia()
                            if (cover is CardPageView) {
                                val coverMedia = cover.mediaHandler
                                if (coverMedia is ExoPlayerHandler) {
                                    coverMedia.pauseMedia()
                                }
                            }
                        }
                    }
                    // Keeps the dots in step with the selected page.
                    pageIndicator?.selectPage(selectedPage)
                }
            }

            override fun onClicked() {
                trackEvent("CE_tappedToSwitchPage")
            }

            override fun onSwiped() {
                trackEvent("CE_SwipedPage")
            }


        }
    }

    private fun addPageIndicator() {
        // A single page gets no indicator, and neither does a missing card view.
        if (requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages?.size ?: 0 > 1) {
            context?.let {c ->
                val bounds = requireView().findViewById<CardFlippableView>(R.id.cardView)?.getPageBounds()
                // One PageIndicator instance is reused for every call.
                if (pageIndicator==null) {
                    pageIndicator = PageIndicator(c)
                }
                pageIndicator?.initialize(requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages?.size ?: 0, requireView().findViewById<CardFlippableView>(R.id.cardView)?.selectedPage ?: 0)

                (pageIndicator?.parent as? ViewGroup)?.removeView(pageIndicator)
                requireView().findViewById<FrameLayout>(R.id.page_indicator_container)?.addView(pageIndicator)
                pageIndicator?.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                pageIndicator?.setPadding(0, 8f.toPx(c.resources), 0, 8f.toPx(c.resources))
                // Kept invisible until after the next layout pass, when its measured width and
                // height can be read for positioning.
                pageIndicator?.visibility = View.INVISIBLE
                pageIndicator?.post {
                    bounds?.let {b ->
                        val w = pageIndicator?.width ?: 0
                        val h = pageIndicator?.height ?: 0

                        // Despite its name, centerX is the right edge. With bounds x=40 and
                        // width=600 and an indicator 100 wide, centerX is 390 and x1 is 290, so
                        // the indicator is centred on 340, the middle of the page.
                        val centerX = b.x + b.width/2f + w/2f
                        val x2 = centerX
                        val x1 = centerX - w

                        // The indicator's top sits on the page's bottom edge, and it extends down
                        // by its own measured height.
                        val y = b.y + b.height
                        val y2 = y + h

                        pageIndicator?.layout(x1.toInt(),y,x2.toInt(),y2)
                        pageIndicator?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadCardOnResume) {
            // Releases the old pages' media and empties the page list before the fresh copy is
            // loaded.
            clearCard()
            requireView().findViewById<FrameLayout>(R.id.card_editor_loading).visibility = View.VISIBLE
            bgThread?.post {
                // If cardId is null or the DAO finds no card, initCard is never posted and the
                // loading overlay stays visible.
                cardId?.let {cardPk ->
                    getMainDao()?.getCardSync(cardPk)?.let { thisCard ->
                        card = thisCard
                        requireView().findViewById<CardFlippableView>(R.id.cardView)?.post {
                            initCard(thisCard)
                        }
                    }
                }
            }
        }
        reloadCardOnResume = true
    }

    /**
     * Saves the card and then opens the preview with the card's id. Preview tracking fires only
     * when the tap happens on the cover page.
     */
    private fun send() {
        // Tracking
        if (showingCover) {
            trackEvent("CE_TappedPreview")
        }

        // Send
        bgThread?.post {
            // Nothing is saved or opened if the card has not loaded yet.
            val thisCard = card ?: return@post
            getMainDao()?.insertCard(thisCard)
            // Navigation is posted to a view so that it runs on the view's thread after insertCard
            // has finished on bgThread.
            requireView().findViewById<ImageView>(R.id.back)?.post {
                navigate(R.id.action_cardEditor_to_previewCard, bundleOf(
                    "loadedFrom" to "CardEditor",
                    "preview_type" to 1,
                    "card_id" to thisCard.id
                ))
            }
        }
    }

    /**
     * Opens the chooser when no gift card is set. When one is set, it asks for confirmation, and
     * the yes button clears both gift card fields.
     */
    private fun giftCardManagerDispatcher() {
        if (card?.selectedGiftCard != null) {
            trackEvent("CE_GifrCard_TappedDelete")
            showDialog(
                null,
                R.string.are_you_sure,
                R.string.remove_gift_card_confirmation,
                null,
                null,
                R.string.yes,
                DialogInterface.OnClickListener { _, _ ->
                    card?.apply {
                        selectedGiftCard = null
                        selectedGiftCardAmount = null
                        updateGiftCardUI(this)
                    }
                },
                false,
                R.string.no
            )
        }else {
            showGiftCardChooser()
        }
    }

    /**
     * showingCover is not changed here. It updates later through onSelectedPageUpdated once the
     * flip changes the selected page.
     */
    private fun togglePage() {
        if (showingCover) {
            trackEvent("CE_Cover_MessageControllerTapped")
            requireView().findViewById<CardFlippableView>(R.id.cardView).flipOpen()
        }else {
            trackEvent("CE_Message_CoverControllerTapped")
            requireView().findViewById<CardFlippableView>(R.id.cardView).flipClose()
        }
    }

    /**
     * Exactly one label of each selected/unselected pair is visible. INVISIBLE keeps its layout
     * space, so the labels do not shift when they swap.
     */
    private fun setShowCover(showCover: Boolean) {
        showingCover = showCover
        if (showCover) {
            requireView().findViewById<TextView>(R.id.selected_cover)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.unselected_cover)?.visibility = View.INVISIBLE

            requireView().findViewById<TextView>(R.id.unselected_message)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.selected_message)?.visibility = View.INVISIBLE
        }else {
            requireView().findViewById<TextView>(R.id.selected_cover)?.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.unselected_cover)?.visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.unselected_message)?.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.selected_message)?.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the in-memory card on every pause, if it has loaded. Changes made after the last
        // save would otherwise be lost when the next onResume reloads from the DAO.
        bgThread?.post {
            card?.let {_card ->
                getMainDao()?.insertCard(_card)
            }
        }
    }

    /**
     * Stores the gift card and amount on the card in memory only, and refreshes the shown amount.
     * It is saved later by onPause or send.
     */
    internal fun setGiftCard(giftCard: GiftCard, amount: Float) {
        card?.apply {
            selectedGiftCard = giftCard
            selectedGiftCardAmount = amount
            updateGiftCardUI(this)
        }
    }

    /**
     * The source is user_upload whenever the URL is non-blank and null otherwise. For example, a
     * track with a blank URL leaves the source null and the manager marked empty.
     */
    internal fun setAudioTrack(audioTrack: AudioTrack?) {
        card?.apply {
            audio_url = audioTrack?.audio_url
            audio_name = audioTrack?.audio_name
            audio_source = if (audio_url.isNullOrBlank()) null else "user_upload"
            updateAudioUI(this)
        }
    }

    /**
     * The display name is the last path segment, so a path ending in song.mp3 is named song.mp3.
     */
    internal fun setFileForBackgroundMusic(audioUrl: String) {
        card?.apply {
            audio_url = audioUrl
            audio_name = File(audioUrl).name
            audio_source = "user_upload"
            updateAudioUI(this)
        }
    }

    /**
     * Resets both manager views and calls release on every CardPageView before the page list is
     * emptied, since the list holds the only references used here to reach those pages.
     */
    private fun clearCard() {
        requireView().findViewById<MusicManagerView>(R.id.music_manager).emptyMedia = true
        requireView().findViewById<GiftCardManagerView>(R.id.gift_card_manager).giftAmount = null
        for (page in requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages ?: emptyList<View>()) {
            if (page is CardPageView) {
                page.release()
            }
        }
        requireView().findViewById<CardFlippableView>(R.id.cardView).pages.clear()
    }

    /**
     * Always adds exactly two pages: index 0 is the built cover or an EmptyCoverView, and index 1
     * is the built message or an EmptyMessageView. If the context is gone, nothing is rebuilt and
     * the loading overlay stays. It is also called after a deletion to rebuild from the changed
     * card.
     */
    internal fun initCard(card: Card) {
        updateAudioUI(card)
        updateGiftCardUI(card)
        context?.let {
            // Cleared again because initCard is also called directly after a deletion, not only
            // after clearCard.
            requireView().findViewById<CardFlippableView>(R.id.cardView).pages.clear()

            val coverView = CardPageView.buildCoverPageView(it, this, card)
            if (coverView != null) {
                val editText = getString(R.string.edit_cover)
                val deleteText = getString(R.string.delete_cover)
                // The edit and delete controls for the cover take their listener as a constructor
                // argument. The message controls below get theirs through apply.
                coverView.addDecoration(PageEditControlsDecorationView(it, editText, deleteText, object : PageEditControlsDecorationView.Listener {
                    override fun onEditClick() {
                        createOrEditCover()
                    }

                    override fun onDeleteClick() {
                        showDeleteCoverConfirmationDialog()
                    }

                }))
                requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages?.add(coverView)
            }else {
                val emptyCoverView = EmptyCoverView(it);
                emptyCoverView.listener = object : EmptyCoverView.Listener {
                    override fun onCreateButtonClicked() {
                        createOrEditCover()
                    }

                }
                requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages?.add(emptyCoverView)
            }

            val messageView = CardPageView.buildMessagePageView(it, this, card)
            if (messageView != null) {
                val editText = getString(R.string.edit_message)
                val deleteText = getString(R.string.delete_message)
                messageView.addDecoration(PageEditControlsDecorationView(it, editText, deleteText).apply {
                    listener = object : PageEditControlsDecorationView.Listener {
                        override fun onEditClick() {
                            createOrEditMessage()
                        }

                        override fun onDeleteClick() {
                            showDeleteMessageConfirmationDialog()
                        }

                    }
                })
                requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages?.add(messageView)
            }else {
                val emptyMessageView = EmptyMessageView(it);
                emptyMessageView.listener = object : EmptyMessageView.Listener {
                    override fun onCreateButtonClicked() {
                        createOrEditMessage()
                    }

                }
                requireView().findViewById<CardFlippableView>(R.id.cardView)?.pages?.add(emptyMessageView)
            }

            // Set before load so the card opens on the page the editor remembers.
            requireView().findViewById<CardFlippableView>(R.id.cardView).selectedPage = if (!showingCover) {
                1
            }else {
                0
            }

            requireView().findViewById<CardFlippableView>(R.id.cardView)?.load()
            requireView().findViewById<FrameLayout>(R.id.card_editor_loading).visibility = View.GONE

            // Adds the indicator now that both pages exist and the view has loaded.
            addPageIndicator()
        }
    }

    /**
     * Saves the card first because the page editor receives only the card id and must read the
     * latest edits from the database. Page 0 is the cover.
     */
    private fun createOrEditCover() {
        trackEvent("CE_Cover_TappedEdit")
        // Open editor
        card?.let {thisCard ->
            bgThread?.post {
                getMainDao()?.insertCard(thisCard)
                requireView().findViewById<TextView>(R.id.send_card)?.post {
                    navigate(R.id.action_cardEditor_to_pageEditor, bundleOf(
                        "cardId" to thisCard.id,
                        "page" to 0,
                        "title" to getString(R.string.cover_design),
                        "function" to arrayListOf(0, 2, 6, 1, 4, 5)
                    ))
                }
            }
        }
    }

    /**
     * The same as the cover flow, but for page 1, the message, with its own title and function
     * list.
     */
    private fun createOrEditMessage() {
        trackEvent("CE_Message_TappedEdit")
        // Open editor
        card?.let {thisCard ->
            bgThread?.post {
                getMainDao()?.insertCard(thisCard)
                requireView().findViewById<TextView>(R.id.send_card)?.post {
                    navigate(R.id.action_cardEditor_to_pageEditor, bundleOf(
                        "cardId" to thisCard.id,
                        "page" to 1,
                        "title" to getString(R.string.message_design),
                        "function" to arrayListOf(0, 2, 3, 6, 1, 4, 5)
                    ))
                }
            }
        }
    }

    /**
     * An amount is shown only when both a gift card and an amount are set. toInt truncates, so
     * 25.99 is shown as 25.
     */
    private fun updateGiftCardUI(card: Card) {
        requireView().findViewById<GiftCardManagerView>(R.id.gift_card_manager).giftAmount =
            if (card.selectedGiftCard != null && card.selectedGiftCardAmount != null) {
                card.selectedGiftCardAmount!!.toInt()
            }else {
                null
            }
    }

    private fun updateAudioUI(card: Card) {
        // A null or blank URL counts as no music.
        requireView().findViewById<MusicManagerView>(R.id.music_manager).emptyMedia = card.audio_url.isNullOrBlank()
    }
    
    private fun showAddMusicDialog() {
        // The event name depends on which page is showing. The chooser itself is the same either
        // way.
        if (showingCover) {
            trackEvent("CE_Audio_CoverControllerTapped")
        } else {
            trackEvent("CE_Audio_MessageControllerTapped")
        }
        showAudioTrackChooser()
    }
    
    /**
     * The same chooser view is reset each time before becoming the dialog content. Nothing happens
     * if the chooser is null or the dialog view is not found.
     */
    private fun showAudioTrackChooser() {
        audiotrackChooserDialog?.let {
            requireView().findViewById<BottomDialog>(R.id.audiotrack_chooser)?.let {dialog ->
                it.reset()
                dialog.setContent(it)
                dialog.clickOutsideToDismiss = true
                dialog.backdropDisplay = true
                dialog.show()
                dialog.trackEvent("CE_AudioBlocksCategories_ViewDidLoad")
            }
        }
    }
    
    private fun showGiftCardChooser() {
        giftCardChooserDialog?.let {
            requireView().findViewById<BottomDialog>(R.id.giftcard_chooser)?.let {dialog ->
                it.reset()
                dialog.setContent(it)
                dialog.clickOutsideToDismiss = true
                dialog.backdropDisplay = true
                dialog.show()
                dialog.trackEvent("GCC_ViewDidLoad")
                // Paired with endTimedEvent in the chooser's onBack.
                startTimedEvent("CE_Gifrcard_timeSpentOnPage")
            }
        }
    }

    internal fun showFilePicker() {
        storageAccessFrameworkHelper.openFilePicker(StorageAccessFrameworkHelperConstants.AUDIO_MIMETYPES)
        // Keeps the next onResume from clearing and reloading the card, so the in-memory card that
        // the copied audio file is applied to is not replaced.
        reloadCardOnResume = false
    }

    override fun onBackPressed(): Boolean {
        // Checked in order: the open audio chooser gets the back press first, then the gift card
        // chooser, and otherwise the leave confirmation is shown.
        if (requireView().findViewById<BottomDialog>(R.id.audiotrack_chooser).isShowing) {
            trackEvent("CE_AudioBlocksCategories_BackTapped", bundleOf("isAndroidButton" to true))
            audiotrackChooserDialog?.onBackPressed()
        }else if (requireView().findViewById<BottomDialog>(R.id.giftcard_chooser).isShowing) {
            giftCardChooserDialog?.onBackPressed()
        }else {
            confirmCardDeletion(true)
        }
        return true
    }

    /**
     * Yes clears the pending reminder and navigates up. Cancel only closes the dialog.
     */
    private fun confirmCardDeletion(isAndroidButton: Boolean) {
        trackEvent("Editor_backToHomePageTapped", bundleOf("isAndroidButton" to isAndroidButton))
        showDialog(
            null,
            R.string.are_you_sure,
            R.string.card_deletion_confirmation,
            null,
            null,
            R.string.yes,
            DialogInterface.OnClickListener { _, _ ->
                setPendingReminder(null)
                navigateUp()
            },
            true,
            R.string.cancel
        )
    }

    private fun showDeleteCoverConfirmationDialog() {
        trackEvent("CE_Cover_TappedDelete")
        // Here the positive slot holds the no button with no listener, and yes in the later slot
        // carries the action.
        showDialog(
            null,
            R.string.are_you_sure,
            R.string.delete_cover_confirmation,
            null,
            null,
            R.string.no,
            null,
            true,
            R.string.yes,
            DialogInterface.OnClickListener { _, _ ->
                card?.let {thisCard->
                    thisCard.cover_visual_type = null
                    thisCard.cover_visual_url = null
                    thisCard.coverPage = null
                    thisCard.cover_thumbnail = null
                    // Index 0 is the cover page that initCard built. Its media is released before
                    // initCard rebuilds the pages from the cleared card.
                    val mediaHandler = requireView().findViewById<CardFlippableView>(R.id.cardView).pages[0]
                    if (mediaHandler is CardPageView) {
                        mediaHandler.mediaHandler?.releaseMedia()
                    }
                    initCard(thisCard)
                }
            }
        )
    }

    /**
     * Mirrors the cover deletion. It clears the message visual, the voice URL and the page data,
     * then releases the media of page 1 and rebuilds.
     */
    private fun showDeleteMessageConfirmationDialog() {
        trackEvent("CE_Message_TappedDelete")
        showDialog(
            null,
            R.string.are_you_sure,
            R.string.delete_message_confirmation,
            null,
            null,
            R.string.no,
            null,
            true,
            R.string.yes,
            DialogInterface.OnClickListener { _, _ ->
                card?.let {thisCard->
                    thisCard.message_visual_type = null
                    thisCard.message_visual_url = null
                    thisCard.message_voice_url = null
                    thisCard.messagePage = null
                    // Index 1 is always the message page, as built by initCard.
                    val mediaHandler = requireView().findViewById<CardFlippableView>(R.id.cardView).pages[1]
                    if (mediaHandler is CardPageView) {
                        mediaHandler.mediaHandler?.releaseMedia()
                    }
                    initCard(thisCard)
                }
            }
        )
    }
}
