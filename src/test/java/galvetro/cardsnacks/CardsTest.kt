package galvetro.cardsnacks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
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
import galvetro.cardsnacks.views.CardPageView
import galvetro.cardsnacks.views.GiftCardPageView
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
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Preview and card editor: preview a template and personalize it, edit and delete pages, pick
 * background music from the catalogue or the device, attach a gift card (bottom sheet and full
 * screen), and open a received card with its gift card.
 */
@RunWith(RobolectricTestRunner::class)
class CardsTest : AppTest() {

    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun nav(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** Lets animations (page flips, sliding panels) run to their end. */
    private fun settleAnimations() {
        settle()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        settle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun chooseOption(index: Int) {
        val dialog = latestDialog()
        dialog.listView.performItemClick(dialog.listView, index, index.toLong())
        settle()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun cardsOf(view: View) = view.findViewById<CardFlippableView>(R.id.cardView).pages

    @Test
    fun aTemplateIsPreviewedThenPersonalizedIntoADraft() {
        val activity = launch().get()
        val home = activity.findViewById<RecyclerView>(R.id.categoriesList)
        home.getChildAt(0).findViewById<RecyclerView>(R.id.card_list).getChildAt(1).performClick()
        settle()

        val preview = screen(activity) as PreviewCard
        val templateId = preview.requireArguments().getInt("card_id")
        val template = db { getMainDao().getCardSync(templateId) }!!
        val view = preview.requireView()
        assertEquals("Personalize card", view.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(listOf(CardPageView::class.java, PreviewMessagePage::class.java), cardsOf(view).map { it.javaClass })

        // a tap on the card opens it on the next page
        val card = view.findViewById<CardFlippableView>(R.id.cardView)
        tap(card, card.width * 0.8f, card.height / 2f)
        settleAnimations()
        assertEquals(1, card.selectedPage)

        view.findViewById<TextView>(R.id.send_card).performClick()
        settle()
        val editor = screen(activity) as CardEditor
        val draftId = editor.requireArguments().getInt("cardid")
        assertTrue(draftId < 0)
        assertTrue(editor.requireArguments().getBoolean("open_on_message"))
        val draft = db { getMainDao().getCardSync(draftId) }!!
        assertEquals(templateId, draft.suggested_galvetro_id)
        assertEquals(template.cover_visual_url, draft.cover_visual_url)
        assertEquals(template.audio_url, draft.audio_url)

        // the editor opens on the message page, which is still empty
        val pages = cardsOf(editor.requireView())
        assertEquals(listOf(CardPageView::class.java, EmptyMessageView::class.java), pages.map { it.javaClass })
        assertEquals(1, editor.requireView().findViewById<CardFlippableView>(R.id.cardView).selectedPage)
        assertEquals(View.VISIBLE, editor.requireView().findViewById<View>(R.id.selected_message).visibility)
    }

    @Test
    fun theEditorDeletesACoverAndAsksBeforeLeaving() {
        val activity = launch().get()
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            getMainDao().insertCard(Card(-7, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg",
                message_visual_type = "video", message_visual_url = server.baseUrl() + "/media/birthday_2.jpg", should_message_visual_loop = false))
        }
        activity.runOnUiThread { nav(activity).navigate(R.id.cardEditor, bundleOf("cardid" to -7)) }
        settle()
        val view = screen(activity).requireView()
        assertEquals(listOf(CardPageView::class.java, CardPageView::class.java), cardsOf(view).map { it.javaClass })

        // Cancel and "No" close their dialogs and change nothing
        val controls = cardsOf(view)[0].findViewById<TextView>(R.id.delete_edit_button)
        assertEquals("Edit cover", controls.text.toString())
        controls.performClick(); settle()
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle()
        assertFalse(latestDialog().isShowing)
        controls.performClick(); settle()
        chooseOption(1)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertFalse(latestDialog().isShowing)
        assertEquals(CardPageView::class.java, cardsOf(view)[0].javaClass)

        controls.performClick(); settle()
        chooseOption(1)
        val confirm = latestDialog()
        assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle()
        assertEquals(listOf(EmptyCoverView::class.java, CardPageView::class.java), cardsOf(view).map { it.javaClass })

        // the toggle turns to the message, a video that plays once and so shows its control
        view.findViewById<View>(R.id.cover_message_container).performClick()
        settleAnimations()
        assertEquals(1, view.findViewById<CardFlippableView>(R.id.cardView).selectedPage)
        assertEquals(View.VISIBLE, cardsOf(view)[1].findViewById<View>(R.id.playback_control).visibility)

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
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = launch()
        val activity = controller.get()
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            getMainDao().insertCard(Card(-9, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg"))
        }
        activity.runOnUiThread { nav(activity).navigate(R.id.cardEditor, bundleOf("cardid" to -9)) }
        settle()
        val view = screen(activity).requireView()
        view.findViewById<View>(R.id.music_manager).performClick()
        settle()
        val chooser = view.findViewById<BottomDialog>(R.id.audiotrack_chooser)
        assertTrue(chooser.isShowing)
        val music = chooser.getContent() as MusicSelectionView
        val rows = music.findViewById<RecyclerView>(R.id.music_list)
        // two categories and the "add your own" row
        assertEquals(3, rows.adapter!!.itemCount)

        // the filter narrows the list to one category
        music.findViewById<View>(R.id.filter_button).performClick(); settle()
        val filter = music.findViewById<BottomDialog>(R.id.category_filter)
        val categories = filter.getContent()!!.findViewById<RecyclerView>(R.id.category_list)
        categories.getChildAt(1).findViewById<View>(R.id.button).performClick(); settle()
        assertFalse(filter.isShowing)
        val filtered = music.findViewById<RecyclerView>(R.id.filtered_music_list)
        assertEquals(View.VISIBLE, filtered.visibility)
        assertEquals("Calm", filtered.getChildAt(0).findViewById<TextView>(R.id.category_title).text.toString())
        assertEquals(2, filtered.adapter!!.itemCount)

        // a track plays on tap, and "Add" puts it on the card
        filtered.getChildAt(1).performClick(); settleAnimations()
        assertEquals("Calm - Quiet Evening", music.findViewById<TextView>(R.id.selected_audiotrack_name).text.toString())
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.selected_audiotrack_pause).visibility)
        music.findViewById<View>(R.id.selected_audiotrack_add).performClick(); settleAnimations()
        assertFalse(chooser.isShowing)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.music_manager).findViewById<View>(R.id.attached_gift).visibility)
        controller.pause(); settle()
        var card = db { getMainDao().getCardSync(-9) }!!
        assertEquals(server.baseUrl() + "/media/track_calm.mp3", card.audio_url)
        assertEquals("Quiet Evening", card.audio_name)
        controller.resume(); settle()

        // change it for a file from the device
        view.findViewById<View>(R.id.music_manager).performClick(); settle()
        chooseOption(1)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1); settle()
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it is AddYourOwnButtonView }.performClick(); settle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val song = File(app.cacheDir, "my song.mp3").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
        settle()
        controller.pause(); settle()
        card = db { getMainDao().getCardSync(-9) }!!
        assertEquals("my song.mp3", card.audio_name)
        assertEquals("user_upload", card.audio_source)
        assertEquals(4096L, File(card.audio_url!!).length())
    }

    @Test
    fun aGiftCardIsAttachedFromTheEditorAndFromTheGiftCardScreen() {
        val controller = launch()
        val activity = controller.get()
        db {
            getSettingsDao().setBoolean("onboarding_cardeditor", true)
            getMainDao().insertCard(Card(-5, cover_visual_type = "photo", cover_visual_url = server.baseUrl() + "/media/birthday_1.jpg"))
        }
        activity.runOnUiThread { nav(activity).navigate(R.id.cardEditor, bundleOf("cardid" to -5)) }
        settle()
        val editor = screen(activity).requireView()
        editor.findViewById<View>(R.id.gift_card_manager).performClick()
        settleAnimations()
        val sheet = editor.findViewById<BottomDialog>(R.id.giftcard_chooser)
        val list = sheet.getContent()!!.findViewById<RecyclerView>(R.id.gift_cards)
        val adapter = list.adapter as GiftCardsAdapter
        assertEquals(listOf("All gift cards", "Coffee Co", "Book Nook", "Movie Night", "Fresh Market"), adapter.currentList.map { it.name })
        list.getChildAt(1).performClick()
        settleAnimations()
        val details = sheet.getContent()!!.findViewById<View>(R.id.gift_card_details)
        assertEquals("Coffee Co", details.findViewById<TextView>(R.id.card_details_name).text.toString())
        assertEquals("Choose an amount from $10 to $100", details.findViewById<TextView>(R.id.limit).text.toString())
        details.findViewById<TextView>(R.id.amount_input).text = "40"
        details.findViewById<View>(R.id.add_to_card).performClick()
        settleAnimations()
        assertFalse(sheet.isShowing)
        assertEquals("$40 gift card attached", editor.findViewById<TextView>(R.id.gift_attached_text).text.toString())

        // on to the preview, which shows the gift card page
        editor.findViewById<View>(R.id.send_card).performClick()
        settle()
        val preview = screen(activity).requireView()
        assertEquals("Send card", preview.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(listOf(CardPageView::class.java, GiftCardPageView::class.java), cardsOf(preview).map { it.javaClass })
        assertEquals("Coffee Co", db { getMainDao().getCardSync(-5) }!!.selectedGiftCard?.name)

        // the full gift card screen: filter by category, pick a fixed-amount card
        activity.runOnUiThread { nav(activity).navigate(R.id.action_previewCard_to_addGiftCardFragment, bundleOf("card_id" to -5)) }
        settleAnimations()
        val gifts = (screen(activity) as AddGiftCardFragment).requireView()
        assertEquals(View.VISIBLE, gifts.findViewById<View>(R.id.attached_gift_card).visibility)
        gifts.findViewById<View>(R.id.edit_amount).performClick(); settle()
        chooseOption(1)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleAnimations()
        assertEquals(View.GONE, gifts.findViewById<View>(R.id.attached_gift_card).visibility)
        assertEquals("Skip", gifts.findViewById<TextView>(R.id.continue_button).text.toString())
        assertNull(db { getMainDao().getCardSync(-5) }!!.selectedGiftCard)

        gifts.findViewById<View>(R.id.gift_card_filter).performClick(); settleAnimations()
        val categories = gifts.findViewById<RecyclerView>(R.id.gift_card_categories_list)
        assertEquals(3, categories.adapter!!.itemCount)
        categories.getChildAt(2).performClick(); settleAnimations()
        val giftList = gifts.findViewById<RecyclerView>(R.id.gift_cards)
        assertEquals(listOf("Shopping", "Book Nook", "Fresh Market"), (giftList.adapter as GiftCardsAdapter).currentList.map { it.name })
        giftList.getChildAt(1).performClick(); settleAnimations()
        gifts.findViewById<View>(R.id.amount_input).performClick(); settle()
        chooseOption(1)
        gifts.findViewById<View>(R.id.add_to_card).performClick(); settleAnimations()
        assertEquals("Continue", gifts.findViewById<TextView>(R.id.continue_button).text.toString())
        val stored = db { getMainDao().getCardSync(-5) }!!
        assertEquals("Book Nook", stored.selectedGiftCard?.name)
        assertEquals(25f, stored.selectedGiftCardAmount)
    }

    @Test
    fun aReceivedCardIsMarkedOpenedAndItsGiftCardRedeemed() {
        signIn(MARIA)
        val activity = launch().get()
        activity.downloadShoeboxCards(0, true)
        settle()
        db {
            getMainDao().insertCard(getMainDao().getCardSync(3)!!.apply { status = "unopened" })
            getSettingsDao().unopenedCount = 2
        }
        activity.runOnUiThread { nav(activity).navigate(R.id.previewCard, bundleOf("card_id" to 3, "preview_type" to 2)) }
        settle()
        val view = screen(activity).requireView()
        assertEquals("Reply", view.findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals(listOf(CardPageView::class.java, GiftCardPageView::class.java), cardsOf(view).map { it.javaClass })
        assertEquals("opened", db { getMainDao().getCardSync(3) }!!.status)
        assertEquals(1, db { getSettingsDao().unopenedCount })
        assertEquals("opened", server.cards().first { it.get("id").asInt == 3 }.get("status").asString)

        view.findViewById<CardFlippableView>(R.id.cardView).flipOpen()
        settleAnimations()
        val giftPage = cardsOf(view)[1]
        assertEquals("$25 gift card", giftPage.findViewById<TextView>(R.id.gift_card_amount).text.toString())
        giftPage.findViewById<View>(R.id.gift_card_redeem).performClick()
        settle()
        val uuid = db { getMainDao().getCardSync(3) }!!.galvetro_uuid
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(server.baseUrl() + "/c/$uuid/gift", opened.dataString)
    }
}
