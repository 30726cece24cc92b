/*
 * Drives the preview and card editor screens end to end over the stub server. It moves between
 * destinations through the nav host's controller and reads the current screen from its primary
 * navigation fragment. Helpers synthesize taps and swipes, pick options from the latest
 * AlertDialog and find the page indicator's selected dot. Each interaction is followed by
 * settle(), or by settleAnimations() where page flips and panels must reach their end. Cards are
 * inserted straight into Room with negative ids before a screen opens. Results are checked in
 * views, in the database, in the server's recorded cards and in started intents.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the preview's music player, whose sound is all it shows

package galvetro.cardsnacks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import galvetro.cardsnacks.api.downloadConfigVariables
import galvetro.cardsnacks.api.downloadShoeboxCards
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.screens.cardeditor.CardEditor
import galvetro.cardsnacks.screens.cardeditor.EmptyCoverView
import galvetro.cardsnacks.screens.cardeditor.EmptyMessageView
import galvetro.cardsnacks.screens.giftcards.AddGiftCardFragment
import galvetro.cardsnacks.screens.giftcards.GiftCardsAdapter
import galvetro.cardsnacks.screens.music.AddYourOwnButtonView
import galvetro.cardsnacks.screens.music.MusicSelectionView
import galvetro.cardsnacks.fragments.PreviewCard
import galvetro.cardsnacks.views.BottomDialog
import galvetro.cardsnacks.views.CardFlippableView
import galvetro.cardsnacks.views.CardPageDecorationTapToOpen
import galvetro.cardsnacks.views.CardPageView
import galvetro.cardsnacks.views.GiftCardPageView
import galvetro.cardsnacks.views.OnBoardingView
import galvetro.cardsnacks.views.PreviewMessagePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Preview and card editor: preview a template (flips, indicator, music, tap-to-open hint) and each
 * preview type's button, edit and delete pages, onboarding and leaving, pick background music from
 * the catalogue or the device, attach a gift card (bottom sheet and full screen), and redeem a
 * received card's gift card.
 */
@RunWith(RobolectricTestRunner::class)
class CardsTest : AppTest() {

    /**
     * The fragment of the current destination, taken as the primary navigation fragment of the nav
     * host's child manager. The !! makes the test fail at once if there is none.
     */
    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * The nav host's controller, used to navigate, to pop and to read the current destination and
     * its arguments.
     */
    private fun nav(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * Navigates on the UI thread, then settles so the destination's view and data are in place
     * before the caller reads them. Argument keys differ by destination: card_id for the preview
     * and the gift card screen, cardid for the editor.
     */
    private fun go(a: MainActivity, destination: Int, args: android.os.Bundle) {
        a.runOnUiThread { nav(a).navigate(destination, args) }
        settle()
    }

    /** Lets animations (page flips, sliding panels) run to their end. */
    private fun settleAnimations() {
        settle()
        // Advances the main looper's clock by two seconds, so animators and delayed posts within
        // that span run. The settle before lets started work finish, and the one after handles
        // what the animations' ends trigger.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        settle()
    }

    /**
     * ShadowDialog keeps the last dialog shown even after it is dismissed, which is why isShowing
     * is checked on it afterwards. The cast fails if that dialog is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A missing title view gives the string "null" rather than an exception, because toString() is
     * called on the nullable text. The assertion then fails on a readable value. messageOf does
     * the same for the body.
     */
    private fun titleOf(dialog: AlertDialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    private fun messageOf(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)?.text.toString()

    /**
     * Clicks row index of the latest dialog's item list, passing the index as both position and
     * id. This needs a dialog built with a list of items, otherwise listView has no such row.
     */
    private fun chooseOption(index: Int) {
        val dialog = latestDialog()
        dialog.listView.performItemClick(dialog.listView, index, index.toLong())
        settle()
    }

    /**
     * A press and release at one point 50 ms apart, well under the platform's long-press timeout.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A finger drawn across the card from one fraction of its width to another. */
    private fun swipe(view: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width * from, y, 0))
        // For example, from 0.9 to 0.1 presses at 90% of the width and then moves in eight steps
        // of a tenth of the width, 15 ms apart, down to 10%. It lifts there at 130 ms. Using
        // fractions keeps the gesture the same at any laid-out card width.
        for (i in 1..8) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 15L * i, MotionEvent.ACTION_MOVE, view.width * (from + (to - from) * i / 8), y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, view.width * to, y, 0))
    }

    /**
     * The card view's pages in order, cover first. Tests compare their classes to see which kind
     * of page each slot holds.
     */
    private fun cardsOf(view: View) = view.findViewById<CardFlippableView>(R.id.cardView).pages

    /** The page whose dot the page indicator draws as selected. */
    private fun indicated(view: View): Int {
        // The dots sit in the container's first child. single() fails when no dot, or more than
        // one, is drawn from blue_circle.
        val dots = view.findViewById<ViewGroup>(R.id.page_indicator_container).getChildAt(0) as ViewGroup
        return (0 until dots.childCount).single {
            shadowOf(dots.getChildAt(it).findViewById<ImageView>(R.id.indicator).drawable).createdFromResId == R.drawable.blue_circle
        }
    }

    @Test
    fun aTemplateIsPreviewedFlippedThenPersonalizedIntoADraft() {
        val activity = launch().get()
        val home = activity.findViewById<RecyclerView>(R.id.categoriesList)
        // Clicks the second template of the first category row, so that row's list must have laid
        // out at least two children.
        home.getChildAt(0).findViewById<RecyclerView>(R.id.card_list).getChildAt(1).performClick()
        settle()

        val preview = screen(activity) as PreviewCard
        // The preview receives the template's id as card_id. The template is read from Room so the
        // draft can be compared with it later.
        val templateId = preview.requireArguments().getInt("card_id")
        val template = db { getMainDao().getCardSync(templateId) }!!
        val view = preview.requireView()
        assertEquals("Personalize card", view.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(listOf(CardPageView::class.java, PreviewMessagePage::class.java), cardsOf(view).map { it.javaClass })
        assertEquals(View.VISIBLE, cardsOf(view)[0].findViewById<View>(R.id.page_imageView).visibility)
        // the template's music plays once the cover has loaded
        assertEquals(server.baseUrl() + "/media/track_sunny.mp3", template.audio_url)
        assertTrue(preview.backgroundMusicMediaHandler.isMediaPlaying())

        // the hint to open the card shows on the cover after its delay
        val hint = cardsOf(view)[0].getDecorationContainer()!!.children.filterIsInstance<CardPageDecorationTapToOpen>().single()
        assertEquals(View.GONE, hint.visibility)
        // The hint stays gone until the main looper's clock passes TAP_TO_OPEN_INDICATOR_DELAY.
        // Advancing virtual time runs the delayed post without a real wait.
        ShadowLooper.idleMainLooper(BuildConfig.TAP_TO_OPEN_INDICATOR_DELAY, TimeUnit.MILLISECONDS)
        settle()
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals(0, indicated(view))

        // a swipe to the left opens the card, one to the right closes it; the indicator follows
        val card = view.findViewById<CardFlippableView>(R.id.cardView)
        // A drag from 90% to 10% of the width, right to left, turns to page 1 and hides the hint.
        // The reverse drag returns to the cover.
        swipe(card, 0.9f, 0.1f)
        settleAnimations()
        assertEquals(1, card.selectedPage)
        assertEquals(1, indicated(view))
        assertEquals(View.GONE, hint.visibility)
        swipe(card, 0.1f, 0.9f)
        settleAnimations()
        assertEquals(0, card.selectedPage)
        assertEquals(0, indicated(view))

        // a tap on the card opens it on the next page
        tap(card, card.width * 0.8f, card.height / 2f)
        settleAnimations()
        // The tap at 80% of the width, on the card's right side, opens page 1 just as the swipe
        // did.
        assertEquals(1, card.selectedPage)
        assertEquals(1, indicated(view))

        view.findViewById<TextView>(R.id.send_card).performClick()
        settle()
        val editor = screen(activity) as CardEditor
        val draftId = editor.requireArguments().getInt("cardid")
        // Drafts get negative ids, unlike the server's cards used in these tests, such as 2, 3 and
        // 90001. open_on_message makes the editor start on the message page.
        assertTrue(draftId < 0)
        assertTrue(editor.requireArguments().getBoolean("open_on_message"))
        val draft = db { getMainDao().getCardSync(draftId) }!!
        // The draft keeps the template's id as suggested_galvetro_id and copies its cover, track
        // URL and track name.
        assertEquals(templateId, draft.suggested_galvetro_id)
        assertEquals(template.cover_visual_url, draft.cover_visual_url)
        assertEquals(template.audio_url, draft.audio_url)
        assertEquals("Sunny Day", template.audio_name)
        assertEquals(template.audio_name, draft.audio_name)

        // the editor opens on the message page, which is still empty
        val pages = cardsOf(editor.requireView())
        assertEquals(listOf(CardPageView::class.java, EmptyMessageView::class.java), pages.map { it.javaClass })
        assertEquals(1, editor.requireView().findViewById<CardFlippableView>(R.id.cardView).selectedPage)
        assertEquals(View.VISIBLE, editor.requireView().findViewById<View>(R.id.selected_message).visibility)

        // the editor's music preview shows the template's track by name
        editor.requireView().findViewById<View>(R.id.music_manager).performClick(); settle()
        // Option 0 of the music manager's menu previews the card's track in a dialog fragment
        // found by its tag.
        chooseOption(0)
        val music = (editor.childFragmentManager.findFragmentByTag("BackgroundMusicPreviewDialog") as DialogFragment).requireView()
        assertEquals("Sunny Day", music.findViewById<TextView>(R.id.track_title).text.toString())
    }

    @Test
    fun sendingFromThePreviewGoesOnToGiftCardsOrTheAddressStep() {
        signIn(MARIA)
        val activity = launch().get()
        db {
            // Marking the editor's onboarding as seen keeps its overlay off.
            // theEditorOnboardsOnceSwitchesPagesAndOpensThePageEditor shows the overlay when the
            // flag is absent.
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            // Card -13 has a GIF cover and a video message, while -14 has only a message photo, so
            // only -13 has what sending needs.
            getMainDao().insertCard(Card(-13, cover_visual_type = "gif", cover_visual_url = server.baseUrl() + "/media/gif_cake.gif",
                message_visual_type = "video", message_visual_url = server.baseUrl() + "/media/birthday_2.jpg", should_message_visual_loop = false))
            getMainDao().insertCard(Card(-14, message_visual_type = "photo", message_visual_url = server.baseUrl() + "/media/birthday_1.jpg"))
        }

        // a card without a cover is not sent
        go(activity, R.id.previewCard, bundleOf("card_id" to -14, "preview_type" to 1))
        // With no cover on -14, the send button only shows a dialog, and navigation stays on the
        // preview.
        screen(activity).requireView().findViewById<View>(R.id.send_card).performClick()
        settle()
        assertEquals("Please add a cover before sending your card.", messageOf(latestDialog()))
        assertEquals(R.id.previewCard, nav(activity).currentDestination?.id)
        latestDialog().dismiss()

        // from the editor on to the preview, built of the GIF cover and the video message
        go(activity, R.id.cardEditor, bundleOf("cardid" to -13))
        // The editor's send button opens the preview of the same card, whose button reads Send
        // card.
        screen(activity).requireView().findViewById<View>(R.id.send_card).performClick()
        settle()
        val preview = screen(activity).requireView()
        assertEquals("Send card", preview.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(View.VISIBLE, cardsOf(preview)[0].findViewById<View>(R.id.page_imageView).visibility)
        // A visible player view on the message page shows the video message is played rather than
        // shown as an image.
        assertEquals(View.VISIBLE, cardsOf(preview)[1].findViewById<View>(R.id.page_playerView).visibility)

        // the gift card screen is off as solved at the app's start, before any configuration was stored: send goes to the address step
        preview.findViewById<View>(R.id.send_card).performClick()
        settle()
        // The address step receives the card as card_id. Popping returns to the preview so its
        // button can be tried again.
        assertEquals(R.id.address, nav(activity).currentDestination?.id)
        assertEquals(-13, nav(activity).currentBackStackEntry!!.arguments!!.getInt("card_id"))
        activity.runOnUiThread { nav(activity).popBackStack() }
        settle()

        // the server's configuration turns it on
        downloadConfigVariables(app)
        // Storing the server's configuration turns the gift card step on for the preview already
        // open. BackgroundSyncTest checks that this configuration sets should_show_gift_card_view
        // to "1".
        settle()
        screen(activity).requireView().findViewById<View>(R.id.send_card).performClick()
        settle()
        assertEquals(R.id.addGiftCardFragment, nav(activity).currentDestination?.id)
        // The gift card screen is handed the same card, -13.
        assertEquals(-13, (screen(activity) as AddGiftCardFragment).cardId)
    }

    @Test
    fun theEditorOnboardsOnceSwitchesPagesAndOpensThePageEditor() {
        signIn(MARIA)
        val activity = launch().get()
        // Unlike the other editor tests, this one leaves onboarding_cardeditor unset, so the
        // overlay shows.
        db { getMainDao().insertCard(Card(-11, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg")) }
        go(activity, R.id.cardEditor, bundleOf("cardid" to -11))
        val view = screen(activity).requireView()

        // the first time, the onboarding shows, with a page on gift cards
        val onboarding = view.findViewById<OnBoardingView>(R.id.onboarding)
        assertEquals(View.VISIBLE, onboarding.visibility)
        assertEquals(2, onboarding.pages.size)
        // Two Continue clicks go through both pages. The last click hides the overlay and stores
        // onboarding_cardeditor as true.
        repeat(2) { onboarding.findViewById<View>(R.id.continue_button).performClick(); settleAnimations() }
        assertEquals(View.GONE, onboarding.visibility)
        assertTrue(db { getSettingsDao().getBoolean("onboarding_cardeditor") }!!)

        // the toggle switches between cover and message, and the indicator follows
        assertEquals(listOf(CardPageView::class.java, EmptyMessageView::class.java), cardsOf(view).map { it.javaClass })
        assertEquals(0, indicated(view))
        // Each click of the cover/message toggle flips to the other page. The selected marker
        // follows, and the marker left behind becomes INVISIBLE rather than GONE.
        view.findViewById<View>(R.id.cover_message_container).performClick()
        settleAnimations()
        assertEquals(1, view.findViewById<CardFlippableView>(R.id.cardView).selectedPage)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.selected_message).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.selected_cover).visibility)
        assertEquals(1, indicated(view))
        view.findViewById<View>(R.id.cover_message_container).performClick()
        settleAnimations()
        assertEquals(0, view.findViewById<CardFlippableView>(R.id.cardView).selectedPage)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.selected_cover).visibility)
        assertEquals(0, indicated(view))

        // "Edit cover" opens the page editor on the cover
        cardsOf(view)[0].findViewById<View>(R.id.delete_edit_button).performClick()
        settle()
        // Option 0 of the cover's menu opens the page editor.
        chooseOption(0)
        assertEquals(R.id.pageEditor, nav(activity).currentDestination?.id)
        val args = nav(activity).currentBackStackEntry!!.arguments!!
        // The page editor's key is cardId, in camel case, with the page index, 0 for the cover.
        assertEquals(-11, args.getInt("cardId"))
        assertEquals(0, args.getInt("page"))
    }

    @Test
    fun theEditorDeletesACoverAndAsksBeforeLeaving() {
        val activity = launch().get()
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            // Card -7 has a photo cover and a video message that doesn't loop, so both slots are
            // real pages.
            getMainDao().insertCard(Card(-7, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg",
                message_visual_type = "video", message_visual_url = server.baseUrl() + "/media/birthday_2.jpg", should_message_visual_loop = false))
        }
        go(activity, R.id.cardEditor, bundleOf("cardid" to -7))
        val view = screen(activity).requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.onboarding).visibility)
        assertEquals(listOf(CardPageView::class.java, CardPageView::class.java), cardsOf(view).map { it.javaClass })

        // Cancel and "No" close their dialogs and change nothing
        val controls = cardsOf(view)[0].findViewById<TextView>(R.id.delete_edit_button)
        assertEquals("Edit cover", controls.text.toString())
        controls.performClick(); settle()
        // The first dialog is the page's option list, closed here by its negative button.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle()
        assertFalse(latestDialog().isShowing)
        controls.performClick(); settle()
        chooseOption(1)
        // Option 1 asks to delete the cover. In that confirmation the positive button answers no
        // and keeps the cover.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertFalse(latestDialog().isShowing)
        assertEquals(CardPageView::class.java, cardsOf(view)[0].javaClass)

        controls.performClick(); settle()
        chooseOption(1)
        val confirm = latestDialog()
        // In the delete confirmation the button labelled Yes is the negative one. Clicking it
        // deletes the cover, and the slot becomes an EmptyCoverView.
        assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle()
        assertEquals(listOf(EmptyCoverView::class.java, CardPageView::class.java), cardsOf(view).map { it.javaClass })

        // the toggle turns to the message, a video that plays once and so shows its control
        view.findViewById<View>(R.id.cover_message_container).performClick()
        settleAnimations()
        assertEquals(1, view.findViewById<CardFlippableView>(R.id.cardView).selectedPage)
        // A message video with should_message_visual_loop false shows its playback control once
        // its page is selected.
        assertEquals(View.VISIBLE, cardsOf(view)[1].findViewById<View>(R.id.playback_control).visibility)

        // leaving asks first: Cancel stays, Yes leaves
        view.findViewById<View>(R.id.back).performClick(); settle()
        val stay = latestDialog()
        assertEquals("Cancel", stay.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The leave confirmation's negative button, Cancel, keeps the editor. System back then
        // asks again, and that dialog's positive button leaves for the main screen.
        stay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle()
        assertFalse(stay.isShowing)
        assertEquals(R.id.cardEditor, nav(activity).currentDestination?.id)
        activity.onBackPressed(); settle()
        val leave = latestDialog()
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertFalse(leave.isShowing)
        assertEquals(R.id.mainScreen, nav(activity).currentDestination?.id)
        // the editor saved the deletion on its way out
        assertNull(db { getMainDao().getCardSync(-7) }!!.cover_visual_url)
    }

    @Test
    fun backgroundMusicComesFromTheCatalogueOrTheDevice() {
        // The storage read permission is held from before launch, so the device picker flow below
        // runs with it granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = launch()
        val activity = controller.get()
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            getMainDao().insertCard(Card(-9, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg"))
        }
        go(activity, R.id.cardEditor, bundleOf("cardid" to -9))
        val editor = screen(activity)
        val view = editor.requireView()
        val manager = view.findViewById<View>(R.id.music_manager)
        manager.performClick()
        settle()
        val chooser = view.findViewById<BottomDialog>(R.id.audiotrack_chooser)
        assertTrue(chooser.isShowing)
        // The chooser sheet holds a MusicSelectionView as its content, and all later lookups go
        // through it.
        val music = chooser.getContent() as MusicSelectionView
        val rows = music.findViewById<RecyclerView>(R.id.music_list)
        // two categories and the "add your own" row
        assertEquals(3, rows.adapter!!.itemCount)

        // the filter narrows the list to one category
        music.findViewById<View>(R.id.filter_button).performClick(); settle()
        val filter = music.findViewById<BottomDialog>(R.id.category_filter)
        val categories = filter.getContent()!!.findViewById<RecyclerView>(R.id.category_list)
        // Row 1 of the category filter is Calm. Choosing it closes the filter and shows a title
        // row followed by that category's one track.
        categories.getChildAt(1).findViewById<View>(R.id.button).performClick(); settle()
        assertFalse(filter.isShowing)
        val filtered = music.findViewById<RecyclerView>(R.id.filtered_music_list)
        assertEquals(View.VISIBLE, filtered.visibility)
        assertEquals("Calm", filtered.getChildAt(0).findViewById<TextView>(R.id.category_title).text.toString())
        assertEquals(2, filtered.adapter!!.itemCount)

        // a track plays on tap and pauses, and "Add" puts it on the card
        filtered.getChildAt(1).performClick(); settleAnimations()
        // The selected track's label joins the category and the track title.
        assertEquals("Calm - Quiet Evening", music.findViewById<TextView>(R.id.selected_audiotrack_name).text.toString())
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.selected_audiotrack_pause).visibility)
        music.findViewById<View>(R.id.selected_audiotrack_pause).performClick(); settle()
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.selected_audiotrack_play).visibility)
        // Add closes the sheet and shows the music manager's attached view.
        music.findViewById<View>(R.id.selected_audiotrack_add).performClick(); settleAnimations()
        assertFalse(chooser.isShowing)
        assertEquals(View.VISIBLE, manager.findViewById<View>(R.id.attached_gift).visibility)
        // The card is read back after pausing the activity, and the assertions expect that pause
        // to have stored the editor's choice. The resume that follows lets the rest of the test go
        // on in a resumed editor.
        controller.pause(); settle()
        var card = db { getMainDao().getCardSync(-9) }!!
        assertEquals(server.baseUrl() + "/media/track_calm.mp3", card.audio_url)
        assertEquals("Quiet Evening", card.audio_name)
        controller.resume(); settle()

        // the card's music is previewed in a dialog that plays it
        manager.performClick(); settle()
        chooseOption(0)
        val previewDialog = editor.childFragmentManager.findFragmentByTag("BackgroundMusicPreviewDialog") as DialogFragment
        val playing = previewDialog.requireView()
        assertEquals("Quiet Evening", playing.findViewById<TextView>(R.id.track_title).text.toString())
        assertEquals(View.VISIBLE, playing.findViewById<View>(R.id.audio_visualizer).visibility)
        playing.findViewById<View>(R.id.dismiss_button).performClick(); settle()
        assertNull(editor.childFragmentManager.findFragmentByTag("BackgroundMusicPreviewDialog"))

        // change it for a file from the device
        manager.performClick(); settle()
        chooseOption(1)
        // Scrolling to the last position lays out the add-your-own row, which first{} must find
        // among the attached children.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1); settle()
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it is AddYourOwnButtonView }.performClick(); settle()
        // The picker must be started for a result with ACTION_OPEN_DOCUMENT. The shadow then
        // delivers the file's URI to the activity as that result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // A 4096-byte file with a space in its name, written to the app's cache.
        val song = File(app.cacheDir, "my song.mp3").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
        settle()
        controller.pause(); settle()
        card = db { getMainDao().getCardSync(-9) }!!
        assertEquals("my song.mp3", card.audio_name)
        assertEquals("user_upload", card.audio_source)
        // audio_url is a plain file path whose file holds all 4096 bytes, and audio_name keeps the
        // file's own name with its space.
        assertEquals(4096L, File(card.audio_url!!).length())
        controller.resume(); settle()

        // and remove it, once confirmed
        manager.performClick(); settle()
        // Option 2 removes the music after the confirmation's positive button, and the manager
        // then shows its empty view.
        chooseOption(2)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertEquals(View.VISIBLE, manager.findViewById<View>(R.id.empty_view).visibility)
        controller.pause(); settle()
        card = db { getMainDao().getCardSync(-9) }!!
        assertNull(card.audio_url)
        assertNull(card.audio_name)
    }

    @Test
    fun aGiftCardIsAttachedAndRemovedInTheEditorsSheet() {
        val controller = launch()
        val activity = controller.get()
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            getMainDao().insertCard(Card(-5, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg"))
        }
        go(activity, R.id.cardEditor, bundleOf("cardid" to -5))
        var editor = screen(activity).requireView()
        editor.findViewById<View>(R.id.gift_card_manager).performClick()
        settleAnimations()
        val sheet = editor.findViewById<BottomDialog>(R.id.giftcard_chooser)
        val list = sheet.getContent()!!.findViewById<RecyclerView>(R.id.gift_cards)
        val adapter = list.adapter as GiftCardsAdapter
        // The sheet's list starts with an All gift cards entry, followed by the four gift cards
        // the stub server offers.
        assertEquals(listOf("All gift cards", "Coffee Co", "Book Nook", "Movie Night", "Fresh Market"), adapter.currentList.map { it.name })
        list.getChildAt(1).performClick()
        settleAnimations()
        val details = sheet.getContent()!!.findViewById<View>(R.id.gift_card_details)
        // Row 1 is Coffee Co, whose range is $10 to $100.
        assertEquals("Coffee Co", details.findViewById<TextView>(R.id.card_details_name).text.toString())
        assertEquals("Choose an amount from $10 to $100", details.findViewById<TextView>(R.id.limit).text.toString())

        // an amount out of range is refused
        details.findViewById<TextView>(R.id.amount_input).text = "5"
        // $5 is below the $10 minimum, so the add is refused with an Invalid amount dialog and the
        // sheet stays open. The next try, $40, is within range.
        details.findViewById<View>(R.id.add_to_card).performClick()
        settle()
        assertEquals("Invalid amount", titleOf(latestDialog()))
        latestDialog().dismiss()
        assertTrue(sheet.isShowing)

        details.findViewById<TextView>(R.id.amount_input).text = "40"
        details.findViewById<View>(R.id.add_to_card).performClick()
        settleAnimations()
        assertFalse(sheet.isShowing)
        assertEquals("$40 gift card attached", editor.findViewById<TextView>(R.id.gift_attached_text).text.toString())

        // on to the preview, which shows the gift card page
        editor.findViewById<View>(R.id.send_card).performClick()
        settle()
        val preview = screen(activity).requireView()
        // Card -5 has no message, so the preview shows the cover and then the gift card page.
        assertEquals(listOf(CardPageView::class.java, GiftCardPageView::class.java), cardsOf(preview).map { it.javaClass })
        assertEquals("$40 gift card", cardsOf(preview)[1].findViewById<TextView>(R.id.gift_card_amount).text.toString())
        assertEquals("Coffee Co", db { getMainDao().getCardSync(-5) }!!.selectedGiftCard?.name)

        // back in the editor the gift card is removed, once confirmed
        preview.findViewById<View>(R.id.back).performClick()
        settle()
        editor = screen(activity).requireView()
        editor.findViewById<View>(R.id.gift_card_manager).performClick(); settle()
        // Option 1 of the gift card manager's menu removes the gift card once the confirmation's
        // positive button is clicked.
        chooseOption(1)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.gift_card_manager).findViewById<View>(R.id.empty_view).visibility)
        // As in the music test, the stored card is read after a pause.
        controller.pause(); settle()
        assertNull(db { getMainDao().getCardSync(-5) }!!.selectedGiftCard)
    }

    @Test
    fun theGiftCardScreenAttachesEditsAndRemovesAGiftCard() {
        val activity = launch().get()
        db { getMainDao().insertCard(Card(-6, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg")) }
        // The gift card screen is opened straight from the nav graph with card -6 as card_id.
        go(activity, R.id.addGiftCardFragment, bundleOf("card_id" to -6))
        val gifts = screen(activity).requireView()
        // The bottom button reads Skip while no gift card is attached and Continue once one is.
        assertEquals("Skip", gifts.findViewById<TextView>(R.id.continue_button).text.toString())
        val giftList = gifts.findViewById<RecyclerView>(R.id.gift_cards)
        giftList.getChildAt(1).performClick(); settleAnimations()
        val amount = gifts.findViewById<TextView>(R.id.amount_input)

        // out of range, then within it
        amount.text = "200"
        // $200 is above this gift card's range, so it is refused with an Invalid amount dialog.
        gifts.findViewById<View>(R.id.add_to_card).performClick(); settle()
        assertEquals("Invalid amount", titleOf(latestDialog()))
        latestDialog().dismiss()
        amount.text = "40"
        gifts.findViewById<View>(R.id.add_to_card).performClick(); settleAnimations()
        val attached = gifts.findViewById<View>(R.id.attached_gift_card)
        assertEquals(View.VISIBLE, attached.visibility)
        assertEquals("$40 gift card", attached.findViewById<TextView>(R.id.gift_card_amount).text.toString())
        assertEquals("Continue", gifts.findViewById<TextView>(R.id.continue_button).text.toString())
        // The amount is stored on the card as a float, so 40 reads back as 40f.
        assertEquals(40f, db { getMainDao().getCardSync(-6) }!!.selectedGiftCardAmount)

        // edit the amount: the details open on the amount chosen
        gifts.findViewById<View>(R.id.edit_amount).performClick(); settle()
        // Option 0 of the edit menu reopens the details holding the amount chosen before, 40.
        chooseOption(0)
        settleAnimations()
        assertEquals("40", amount.text.toString())
        amount.text = "60"
        gifts.findViewById<View>(R.id.add_to_card).performClick(); settleAnimations()
        assertEquals("$60 gift card", attached.findViewById<TextView>(R.id.gift_card_amount).text.toString())
        assertEquals(60f, db { getMainDao().getCardSync(-6) }!!.selectedGiftCardAmount)

        // remove it, once confirmed
        gifts.findViewById<View>(R.id.edit_amount).performClick(); settle()
        // Option 1 removes the gift card after the confirmation's positive button. The attached
        // view hides and the button reads Skip again.
        chooseOption(1)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleAnimations()
        assertEquals(View.GONE, attached.visibility)
        assertEquals("Skip", gifts.findViewById<TextView>(R.id.continue_button).text.toString())
        assertNull(db { getMainDao().getCardSync(-6) }!!.selectedGiftCard)

        // filter by category, pick a fixed-amount card
        gifts.findViewById<View>(R.id.gift_card_filter).performClick(); settleAnimations()
        val categories = gifts.findViewById<RecyclerView>(R.id.gift_card_categories_list)
        assertEquals(3, categories.adapter!!.itemCount)
        // Category row 2 narrows the list to a Shopping header followed by Book Nook and Fresh
        // Market.
        categories.getChildAt(2).performClick(); settleAnimations()
        assertEquals(listOf("Shopping", "Book Nook", "Fresh Market"), (giftList.adapter as GiftCardsAdapter).currentList.map { it.name })
        giftList.getChildAt(1).performClick(); settleAnimations()
        // Book Nook has fixed amounts, so the amount field opens a list of them. Option 1 of $15,
        // $25 and $50 is $25, which the card stores as 25f.
        assertEquals("Available amounts: $15, $25, $50", gifts.findViewById<TextView>(R.id.limit).text.toString())
        amount.performClick(); settle()
        chooseOption(1)
        gifts.findViewById<View>(R.id.add_to_card).performClick(); settleAnimations()
        assertEquals("Continue", gifts.findViewById<TextView>(R.id.continue_button).text.toString())
        val stored = db { getMainDao().getCardSync(-6) }!!
        assertEquals("Book Nook", stored.selectedGiftCard?.name)
        assertEquals(25f, stored.selectedGiftCardAmount)

        // its preview shows the gift card, and Dismiss comes back
        gifts.findViewById<View>(R.id.preview_button).performClick(); settle()
        val preview = screen(activity).requireView()
        // Opened from the gift card screen, the preview's button reads Dismiss and returns there.
        // The gift card page is the last page.
        assertEquals("Dismiss", preview.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(GiftCardPageView::class.java, cardsOf(preview).last().javaClass)
        preview.findViewById<View>(R.id.send_card).performClick(); settle()
        assertEquals(R.id.addGiftCardFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun aReceivedCardIsOpenedItsGiftCardRedeemedAndRepliedTo() {
        signIn(MARIA)
        val activity = launch().get()
        // Brings the signed-in user's cards from the server into Room, card 3 among them.
        activity.downloadShoeboxCards(0, true)
        settle()
        db {
            // Card 3 is stored again as unopened, with an unopened count of 2. Opening it can then
            // be seen to mark it opened and lower the count.
            getMainDao().insertCard(getMainDao().getCardSync(3)!!.apply { status = "unopened" })
            getSettingsDao().unopenedCount = 2
        }
        // preview_type 2 is the type whose button reads Reply.
        go(activity, R.id.previewCard, bundleOf("card_id" to 3, "preview_type" to 2))
        val view = screen(activity).requireView()
        assertEquals("Reply", view.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(listOf(CardPageView::class.java, GiftCardPageView::class.java), cardsOf(view).map { it.javaClass })
        assertEquals("opened", db { getMainDao().getCardSync(3) }!!.status)
        // Opening the preview alone marks the card opened in Room and on the server, and lowers
        // the count from 2 to 1.
        assertEquals(1, db { getSettingsDao().unopenedCount })
        assertEquals("opened", server.cards().first { it.get("id").asInt == 3 }.get("status").asString)

        // flipOpen turns to the gift card page without a gesture.
        view.findViewById<CardFlippableView>(R.id.cardView).flipOpen()
        settleAnimations()
        val giftPage = cardsOf(view)[1]
        assertEquals("$25 gift card", giftPage.findViewById<TextView>(R.id.gift_card_amount).text.toString())

        // an error reply shows its message, and nothing opens
        server.failNext("redeem_gift_card", 500)
        giftPage.findViewById<View>(R.id.gift_card_redeem).performClick()
        settle()
        // The failed redeem's toast carries the status code and the server's simulated message,
        // and no activity is started.
        val error = ShadowToast.getTextOfLatestToast()
        assertTrue(error, error.startsWith("We couldn't redeem your gift card: [500]") && error.contains("Simulated failure"))
        assertNull(shadowOf(app).nextStartedActivity)

        // The second click succeeds and opens the card's gift page, keyed by its galvetro_uuid
        // under the server's base URL, with ACTION_VIEW.
        giftPage.findViewById<View>(R.id.gift_card_redeem).performClick()
        settle()
        val uuid = db { getMainDao().getCardSync(3) }!!.galvetro_uuid
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(server.baseUrl() + "/c/$uuid/gift", opened.dataString)

        // Reply looks for a "thank you" GIF to start a card with
        view.findViewById<View>(R.id.send_card).performClick()
        settle()
        // Reply leads to the web search screen with the search term Thank you.
        assertEquals(R.id.webSearch, nav(activity).currentDestination?.id)
        assertEquals("Thank you", nav(activity).currentBackStackEntry!!.arguments!!.getString("search_term"))
    }

    @Test
    fun aSentCardIsUsedAgainAsANewDraft() {
        signIn(MARIA)
        val activity = launch().get()
        activity.downloadShoeboxCards(1, true)
        settle()
        go(activity, R.id.previewCard, bundleOf("card_id" to 2, "preview_type" to 3))
        val view = screen(activity).requireView()
        // preview_type 3's button reads Use again. It builds a new draft from a sent card, as
        // Personalize card does from a template.
        assertEquals("Use again", view.findViewById<TextView>(R.id.send_card).text.toString())
        view.findViewById<View>(R.id.send_card).performClick()
        settle()
        val editor = screen(activity) as CardEditor
        val draftId = editor.requireArguments().getInt("cardid")
        assertTrue(draftId < 0)
        val draft = db { getMainDao().getCardSync(draftId) }!!
        // The draft points back to card 2 as its suggested_galvetro_id and takes card 2's cover.
        assertEquals(2, draft.suggested_galvetro_id)
        assertEquals(server.baseUrl() + "/media/thank_you_1.jpg", draft.cover_visual_url)
        assertEquals(CardPageView::class.java, cardsOf(editor.requireView())[0].javaClass)
    }
}
