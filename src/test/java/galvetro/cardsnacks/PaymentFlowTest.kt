/*
 * Drives the payment screen end to end under Robolectric, against the test server and the app's
 * Room database. toPayment signs in, stores a card with a $25 variable gift card directly through
 * the DAO, adds recipients through the contacts screen's dialog and presses send, which must land
 * on the payment screen. The tests then apply a promo code through its dialog, hand the drop-in a
 * result built by hand, and check the displayed amounts, the transactions and cards the server
 * recorded, and the final navigation destination. Every click is followed by settle() before
 * anything is read back.
 */
package galvetro.cardsnacks

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.braintreepayments.api.dropin.DropInActivity
import com.braintreepayments.api.dropin.DropInResult
import com.braintreepayments.api.dropin.utils.PaymentMethodType
import com.braintreepayments.api.models.CardNonce
import galvetro.cardsnacks.api.downloadConfigVariables
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.GiftCard
import galvetro.cardsnacks.model.GiftTypeDenominationType
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.room.MainDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * J8: a card with an unpaid gift card goes from the recipients to the payment screen; a promo code
 * is applied, the drop-in's nonce is checked out, and back on the recipients the card is sent with
 * its gift card transaction.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentFlowTest : AppTest() {

    /** Signed in, a card with an unpaid $25 gift card, the numbers typed on the recipients, then "send". */
    private fun toPayment(numbers: List<String>): MainActivity {
        // The session token is set before launch(), so the activity starts already signed in.
        app.currentSessionToken = server.signIn("+12125550101")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = launch().get()
        // the config variables (processing fee) as a previous sync left them
        downloadConfigVariables(app)
        // The processing fee later shown as $ 1.50 comes from these config variables, so they must
        // be loaded before the payment screen is reached.
        settle()

        // A real non-empty file backs the cover path, because the paid test later expects the sent
        // card's cover_visual_url to start with BuildConfig.FILES_BASE_URL instead of this local
        // path.
        val cover = File(app.filesDir, "Card78_cover_1_render.jpg").apply { writeBytes(ByteArray(1024) { 3 }) }
        // The insert runs through dao, off the main thread; the id 78 must match the card_id
        // passed to the contacts screen below.
        dao { insertCard(Card(78, cover_visual_type = "photo", cover_visual_url = cover.absolutePath,
            selectedGiftCard = GiftCard(gift_card_id = 1, name = "Coffee Co", denomination_type = GiftTypeDenominationType.Variable), selectedGiftCardAmount = 25f)) }

        nav(activity).navigate(R.id.contacts, bundleOf("card_id" to 78))
        settle()
        // One pass per number: open the add dialog, type into its first EditText, confirm. Two
        // numbers give the "each of 2 recipients" text and a $50 subtotal.
        for (number in numbers) {
            activity.findViewById<TextView>(R.id.add).performClick()
            settle()
            // getLatestDialog is the dialog the add click just opened, since each pass opens a new
            // one.
            val add = ShadowDialog.getLatestDialog() as AlertDialog
            findEditText(add.window!!.decorView)!!.setText(number)
            add.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle()
        }
        activity.findViewById<TextView>(R.id.send).performClick()
        settle()
        // A guard for every test: if send did not reach the payment screen, the test fails here
        // instead of on a later lookup.
        assertEquals(R.id.payment, nav(activity).currentDestination?.id)
        return activity
    }

    private fun nav(activity: MainActivity) = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * The dialog is searched two fragment levels below the activity's fragments: each child
     * fragment and that child's own children. first throws if no AddPromoCodeDialog is found, and
     * the returned view lets tests type into it.
     */
    private fun promoDialog(activity: MainActivity): View {
        activity.findViewById<TextView>(R.id.promo_code).performClick()
        settle()
        return activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .first { it is galvetro.cardsnacks.screens.payment.AddPromoCodeDialog }.requireView()
    }

    @Test
    fun aRotationClosesThePromoCodeDialog() {
        promoDialog(toPayment(listOf("2125550199")))
        // rotate() returns the recreated activity, whose fragments are then searched the same way
        // as in promoDialog; none may be an AddPromoCodeDialog.
        val b = rotate()
        assertEquals(R.id.payment, nav(b).currentDestination?.id)
        assertTrue(b.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .none { it is galvetro.cardsnacks.screens.payment.AddPromoCodeDialog })
    }

    @Test
    fun paysTheGiftCardThenSendsTheCard() {
        val activity = toPayment(listOf("2125550199"))
        val nav = nav(activity)
        assertEquals("$25 Coffee Co gift card for 1 recipient", activity.findViewById<TextView>(R.id.payment_description).text.toString())
        // One recipient at $25 gives a $ 25.00 subtotal; the $ 1.50 fee is added on top.
        assertEquals("$ 25.00", activity.findViewById<TextView>(R.id.subtotal_value).text.toString())
        assertEquals("$ 1.50", activity.findViewById<TextView>(R.id.processing_fee_value).text.toString())

        val promo = promoDialog(activity)
        promo.findViewById<EditText>(R.id.promo_code_input).setText("WELCOME5")
        promo.findViewById<TextView>(R.id.promo_code_apply).performClick()
        settle()
        assertEquals("($ 5.00)", activity.findViewById<TextView>(R.id.discount_value).text.toString())
        // 25.00 + 1.50 − 5.00 = 21.50.
        assertEquals("$ 21.50", activity.findViewById<TextView>(R.id.total_value).text.toString())

        payInDropIn(activity)

        val tx = server.transactions().last()
        assertEquals("fake-valid-nonce", tx.get("nonce").asString)
        // The server receives the $5 discount with the nonce, not only the reduced total.
        assertEquals(5.0, tx.get("promo_discount_amount").asDouble, 0.001)
        // back on the recipients, the paid card is sent after the cancellable wait
        assertEquals(R.id.contacts, nav.currentDestination?.id)
        // The main looper is advanced four seconds so the cancellable wait before sending runs
        // out; the following settle lets the upload and send finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        settle(60000)
        val sent = server.cards().last()
        // The sent card carries the gift card transaction id that the checkout created.
        assertEquals(tx.get("gift_card_transaction_id").asInt, sent.get("gift_card_transaction_id").asInt)
        assertTrue(sent.get("cover_visual_url").asString.startsWith(BuildConfig.FILES_BASE_URL))
        assertEquals(R.id.mainScreen, nav.currentDestination?.id)
    }

    @Test
    fun anUnknownPromoCodeIsRefusedAndAnUnpaidDropInSendsNothing() {
        val activity = toPayment(listOf("2125550199", "2125550198"))
        assertEquals("$25 Coffee Co gift card for each of 2 recipients", activity.findViewById<TextView>(R.id.payment_description).text.toString())
        // 2 × $25 = $ 50.00.
        assertEquals("$ 50.00", activity.findViewById<TextView>(R.id.subtotal_value).text.toString())

        // the server does not know the code: the error, no discount, the dialog stays
        val promo = promoDialog(activity)
        promo.findViewById<EditText>(R.id.promo_code_input).setText("NOPE")
        promo.findViewById<TextView>(R.id.promo_code_apply).performClick()
        settle()
        // single() also checks that exactly one promo_code request was made.
        assertEquals("NOPE", server.requests("promo_code").single().param("promo_code_name"))
        assertEquals("This promo code is not valid.", ShadowToast.getTextOfLatestToast())
        assertTrue(promo.isAttachedToWindow)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.discount_value).visibility)
        // With no discount applied, the total is 50.00 + 1.50 = 51.50, and the discount row stays
        // invisible.
        assertEquals("$ 51.50", activity.findViewById<TextView>(R.id.total_value).text.toString())

        // the drop-in closes without a payment
        activity.findViewById<TextView>(R.id.select_payment).performClick()
        settle()
        val dropIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DropInActivity::class.java.name, dropIn.intent.component?.className)
        // A cancelled drop-in returns no data intent.
        shadowOf(activity).receiveResult(dropIn.intent, Activity.RESULT_CANCELED, null)
        settle()
        // The same four-second wait as in the paid flow, so a delayed send would have happened by
        // the assertions below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        settle()

        assertEquals(R.id.payment, nav(activity).currentDestination?.id)
        // Neither a checkout nor a card POST was made.
        assertEquals(0, server.requests("checkout_new").size)
        assertEquals(0, server.requests("mobigrams").count { it.method == "POST" })
    }

    @Test
    fun aCheckoutTheServerRefusesShowsItsCodeAndSendsNothing() {
        val activity = toPayment(listOf("2125550199"))
        // The count is taken before paying, so the check below shows the refused checkout added no
        // transaction.
        val transactions = server.transactions().size
        // The next checkout_new request is answered with HTTP 402.
        server.failNext("checkout_new", 402)
        payInDropIn(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        settle()

        val error = ShadowDialog.getLatestDialog() as AlertDialog
        // The error dialog's message includes the server's status code.
        assertTrue(error.findViewById<TextView>(android.R.id.message)!!.text.contains("402"))
        assertEquals(R.id.payment, nav(activity).currentDestination?.id)
        assertEquals(transactions, server.transactions().size)
        assertEquals(0, server.requests("mobigrams").count { it.method == "POST" })
    }

    /** "Select payment", and the drop-in hands back a card the user has entered. */
    private fun payInDropIn(activity: MainActivity) {
        activity.findViewById<TextView>(R.id.select_payment).performClick()
        settle()
        val dropIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DropInActivity::class.java.name, dropIn.intent.component?.className)
        // A DropInResult is built from a Parcel: the payment type ordinal, the card nonce and a
        // null string are written, then setDataPosition(0) rewinds it so createFromParcel reads
        // from the start. "fake-valid-nonce" is the nonce asserted on the server's transaction.
        val parcel = Parcel.obtain()
        parcel.writeInt(PaymentMethodType.VISA.ordinal)
        parcel.writeParcelable(CardNonce.fromJson("""{"creditCards":[{"type":"CreditCard","nonce":"fake-valid-nonce","description":"ending in 11","consumed":false,"details":{"cardType":"Visa","lastTwo":"11","lastFour":"1111"}}]}"""), 0)
        parcel.writeString(null)
        parcel.setDataPosition(0)
        val result = DropInResult.CREATOR.createFromParcel(parcel)
        // RESULT_OK with the result under EXTRA_DROP_IN_RESULT is delivered to the request the
        // select click started.
        shadowOf(activity).receiveResult(dropIn.intent, Activity.RESULT_OK, Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, result))
        settle()
    }

    /**
     * Runs the block on a new single-thread executor and waits for its result with get(), then
     * shuts the executor down. This keeps Room queries off the main thread, where Room refuses
     * them by default.
     */
    private fun <T> dao(block: MainDao.() -> T): T =
        Executors.newSingleThreadExecutor().run { submit(Callable { CardSnacksDatabase.getInstance().mainDao.block() }).get().also { shutdown() } }

    /**
     * Depth-first search that returns the first EditText under v, or null if the tree has none.
     */
    private fun findEditText(v: View): EditText? {
        if (v is EditText) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findEditText(v.getChildAt(i))?.let { return it }
        return null
    }
}
