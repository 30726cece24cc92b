package galvetro.cardsnacks

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import galvetro.cardsnacks.adapters.FilteredTemplatesAdapter
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.fragments.Inbox
import galvetro.cardsnacks.fragments.MainScreen
import galvetro.cardsnacks.fragments.PreviewCard
import galvetro.cardsnacks.fragments.Sent
import galvetro.cardsnacks.fragments.Shoebox
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.screens.cardeditor.CardEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * J14: the shoebox opened from home lists the received and sent cards from the server page by page; a card
 * previews, and its menu replies, forwards, resends, uses again or shares it; a long press deletes
 * it here and on the server.
 */
@RunWith(RobolectricTestRunner::class)
class ShoeboxTest : AppTest() {

    private fun screen(a: MainActivity): Fragment =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** The shoebox icon on home. */
    private fun openShoebox(a: MainActivity): Shoebox {
        screen(a).requireView().findViewById<View>(R.id.shoebox).performClick()
        settle()
        return screen(a) as Shoebox
    }

    private fun tab(shoebox: Shoebox, index: Int) {
        shoebox.requireView().findViewById<ViewPager>(R.id.panes).currentItem = index
        settle()
    }

    private fun layout(list: RecyclerView, height: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
    }

    /** The tab's list, scrolled to its end as a user would until its cards have arrived, then laid out on a phone-sized screen. */
    private fun list(shoebox: Shoebox, type: Class<*>, count: Int): RecyclerView {
        val list = shoebox.childFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.card_list)
        // the list follows the database through Room's and the list differ's own threads
        val end = System.currentTimeMillis() + 10000
        do {
            layout(list, 150)
            list.scrollBy(0, 10000)
            settle()
        } while (list.adapter!!.itemCount != count && System.currentTimeMillis() < end)
        assertEquals(count, list.adapter!!.itemCount)
        list.scrollToPosition(0)
        layout(list, 1920)
        return list
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** A row's menu, and the option chosen in it. */
    private fun menu(list: RecyclerView, position: Int, option: Int) {
        row(list, position).findViewById<ImageView>(R.id.forward).performClick()
        settle()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(option)
        settle()
    }

    /** The draft the editor on screen works on. */
    private fun editorCard(a: MainActivity) = screen(a).requireArguments().getInt("cardid").let { id -> db { getMainDao().getCardSync(id) }!! }

    @Test
    fun listsInboxAndSentPageByPageWithTheirStatusThenSharesAndDeletes() {
        signIn(MARIA)
        server.pageSize(2)
        val a = launch().get()
        val shoebox = openShoebox(a)

        // Maria received cards 1, 3 and 5: two on the first page, the last one as the list scrolls
        val inbox = list(shoebox, Inbox::class.java, 3)
        assertEquals(listOf(null, "3"), server.requests("mobigrams/received").map { it.param("before_galvetro_id") }.distinct())
        assertEquals(listOf("Unopened", "Unopened", "Opened"), (0..2).map { row(inbox, it).findViewById<TextView>(R.id.status).text.toString() })
        assertEquals("James Carter", row(inbox, 0).findViewById<TextView>(R.id.username).text.toString())

        // she sent 2, 4 and 6
        tab(shoebox, 1)
        val sent = list(shoebox, Sent::class.java, 3)
        assertEquals(listOf(null, "4"), server.requests("mobigrams/sent").map { it.param("before_galvetro_id") }.distinct())
        assertEquals("Alex Lopez", row(sent, 1).findViewById<TextView>(R.id.username).text.toString())
        assertEquals(listOf("Opened", "Unopened", "Opened"), (0..2).map { row(sent, it).findViewById<TextView>(R.id.status).text.toString() })

        // a sent card's menu: "share" sends its link
        menu(sent, 0, 2)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = db { getMainDao().getCardSync(6) }!!.web_url!!
        assertEquals("Check out this card: $link", share.getStringExtra(Intent.EXTRA_TEXT))

        // a long press on a received card deletes it
        tab(shoebox, 0)
        row(list(shoebox, Inbox::class.java, 3), 0).performLongClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        list(shoebox, Inbox::class.java, 2)
        assertEquals("5", server.requests("mobigrams/hide_mobigrams_from_user").single().param("galvetro_ids"))

        // the server refuses the next one: the error shows
        server.failNext("hide_mobigrams_from_user", 500)
        row(list(shoebox, Inbox::class.java, 2), 0).performLongClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnopenedCardPreviewsIsMarkedOpenedAndTheBadgeDrops() {
        // James sends Maria a card made in the app (its pages are pictures)
        val james = server.signIn(JAMES)
        val cover = server.baseUrl() + "/media/birthday_2.jpg"
        val sentId = db { app.api.sendCard(james, mapOf("recipients" to MARIA, "cover_visual_url" to cover)).execute().body()!!.card!!.id }
        signIn(MARIA)
        val a = launch().get()
        val badge = { screen(a).requireView().findViewById<TextView>(R.id.unread_badge) }
        assertEquals("3", badge().text.toString())

        val shoebox = openShoebox(a)
        val inbox = list(shoebox, Inbox::class.java, 4)
        // a card with a message text opens its web page
        row(inbox, 1).performClick()
        settle()
        val page = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(db { getMainDao().getCardSync(5) }!!.web_url, page.dataString)
        assertTrue(screen(a) is Shoebox)

        row(inbox, 0).performClick()
        settle()
        val preview = screen(a) as PreviewCard
        assertEquals(sentId, preview.requireArguments().getInt("card_id"))
        assertEquals("Reply", preview.requireView().findViewById<TextView>(R.id.send_card).text.toString())
        assertEquals("opened", server.cards().single { it.get("id").asInt == sentId }.get("status").asString)

        a.onBackPressed(); settle()
        a.onBackPressed(); settle()
        assertTrue(screen(a) is MainScreen)
        assertEquals("2", badge().text.toString())
    }

    @Test
    fun theMenusReplyForwardResendAndUseAgain() {
        signIn(MARIA)
        // she also sent a card to an address that has no account
        db { app.api.sendCard(app.currentSessionToken!!, mapOf("recipients" to "kim@example.com", "cover_visual_url" to server.baseUrl() + "/media/birthday_2.jpg")).execute() }
        val a = launch().get()

        // reply: back home among the thank-you cards
        menu(list(openShoebox(a), Inbox::class.java, 3), 0, 0)
        assertTrue(screen(a) is MainScreen)
        val filtered = screen(a).requireView().findViewById<RecyclerView>(R.id.filtered_cards_list)
        assertEquals(View.VISIBLE, filtered.visibility)
        assertEquals("thank_you", (filtered.adapter as FilteredTemplatesAdapter).category?.category_slug)

        // forward: a new draft from the received card opens in the editor
        menu(list(openShoebox(a), Inbox::class.java, 3), 0, 1)
        assertTrue(screen(a) is CardEditor)
        assertEquals(5, editorCard(a)!!.suggested_galvetro_id)
        a.onBackPressed(); settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // resend: a text message to the receiver with the card's link
        val shoebox = screen(a) as Shoebox
        tab(shoebox, 1)
        menu(list(shoebox, Sent::class.java, 4), 1, 0)
        val sms = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:+12125550102", sms.dataString)
        assertEquals("I sent you a card! Open it here: ${db { getMainDao().getCardSync(6) }!!.web_url}", sms.getStringExtra("sms_body"))

        // resend to an email address: an email with the link
        menu(list(shoebox, Sent::class.java, 4), 0, 0)
        val email = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("kim@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(server.cards().last().get("web_url").asString))

        // use again: a new draft from the sent card opens in the editor
        menu(list(shoebox, Sent::class.java, 4), 1, 1)
        assertTrue(screen(a) is CardEditor)
        assertEquals(6, editorCard(a)!!.suggested_galvetro_id)
    }
}
