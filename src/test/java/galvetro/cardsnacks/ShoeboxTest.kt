package galvetro.cardsnacks

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import galvetro.cardsnacks.fragments.Inbox
import galvetro.cardsnacks.fragments.Sent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * J14: the shoebox lists the received and sent cards from the server; a sent card's menu shares
 * its link, and a long press deletes a received card here and on the server.
 */
@RunWith(RobolectricTestRunner::class)
class ShoeboxTest : AppTest() {

    @Test
    fun listsSharesAndDeletesCards() {
        app.currentSessionToken = server.signIn("+12125550101")
        val activity = launch().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(R.id.sentMobigrams_nav)
        settle()

        val shoebox = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        fun list(type: Class<*>) = shoebox.childFragmentManager.fragments.first { type.isInstance(it) }
            .requireView().findViewById<RecyclerView>(R.id.card_list)
        val end0 = System.currentTimeMillis() + 10000
        while (list(Inbox::class.java).adapter!!.itemCount < 3 && System.currentTimeMillis() < end0) settle()
        // Maria received cards 1, 3 and 5 and sent 2, 4 and 6
        assertEquals(3, list(Inbox::class.java).adapter!!.itemCount)
        shoebox.requireView().findViewById<ViewPager>(R.id.panes).currentItem = 1
        settle()
        val sent = list(Sent::class.java)
        while (sent.adapter!!.itemCount < 3 && System.currentTimeMillis() < end0) settle()
        assertEquals(3, sent.adapter!!.itemCount)

        // a sent card's menu: "share" sends its link
        sent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        sent.layout(0, 0, 1080, 1920)
        sent.getChildAt(0).findViewById<ImageView>(R.id.forward).performClick()
        settle()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(menu.listView).performItemClick(2)
        settle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(BuildConfig.API_BASE_URL.substringBefore("/api/")))

        // a long press on a received card deletes it
        shoebox.requireView().findViewById<ViewPager>(R.id.panes).currentItem = 0
        settle()
        val inbox = list(Inbox::class.java)
        inbox.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        inbox.layout(0, 0, 1080, 1920)
        inbox.getChildAt(0).performLongClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the list follows the database through Room's and the list differ's own threads
        val end = System.currentTimeMillis() + 10000
        do { settle() } while (inbox.adapter!!.itemCount != 2 && System.currentTimeMillis() < end)
        assertEquals(2, inbox.adapter!!.itemCount)
        assertEquals(1, server.requests("mobigrams/hide_mobigrams_from_user").size)
    }
}
