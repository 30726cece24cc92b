/*
 * Starts sending a card from the Contacts screen. Plain cards first pass a send-allowance check
 * for the number of selected recipients. Gift cards without a transaction id are sent to payment
 * instead. In every other case a cancellable sending overlay is shown, and the background thread
 * runs contacts.sendCardRunnable after a delay. The cancel button undoes the overlay and drops the
 * queued runnable, so the two must use the same runnable instance.
 */
package galvetro.cardsnacks.screens.contacts

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.airbnb.lottie.LottieAnimationView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.mixPanel
import galvetro.cardsnacks.utils.navigate
import org.jetbrains.anko.textResource
import org.jetbrains.anko.sdk27.coroutines.onClick

class SendRunnable(private val contacts: Contacts) : Runnable {
    override fun run() {
        val selectedSize = contacts.selectedRecipients.size

        // Only cards without a selected gift card face the allowance check. The inner if has no
        // braces and is the whole body of this one.
        if (contacts.card?.selectedGiftCard == null)
            // The comparison with true also blocks sending when the DAO or its answer is null. For
            // example, a null DAO shows the membership prompt rather than sending.
            if (contacts.getSettingsDao()?.isAllowedToSendCards(contacts.mixPanel, selectedSize) != true) {
                // View.post runs the membership prompt on the UI thread.
                contacts.view?.post { contacts.becomeAMember() }
                return
            }

        // A gift card with no transaction id yet must be paid for first. The card id and recipient
        // count are passed on to the payment screen.
        if (contacts.card?.selectedGiftCard != null && contacts.card?.gift_card_transaction_id == null) {
            contacts.navigate(R.id.action_contacts_to_payment, bundleOf(
                    "cardId" to contacts.card?.id,
                    "recipientCount" to selectedSize))
            return
        }

        // The overlay setup is posted to a view because it touches widgets, which must happen on
        // the UI thread.
        contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card).post {


            val sendingView = contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card)
            sendingView.visibility = View.VISIBLE
            val loadingAnimationView = contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation)
            loadingAnimationView.playAnimation()
            val sendingCardText = contacts.requireView().findViewById<TextView>(R.id.sending_card_text)
            sendingCardText.textResource = R.string.preparing_cardsnack

            val sendingCancel = contacts.requireView().findViewById<TextView>(R.id.sending_card_cancel)
            sendingCancel.visibility = View.VISIBLE

            contacts.requireView().findViewById<TextView>(R.id.sending_card_cancel)
                    .onClick {
                        contacts.requireView().findViewById<ConstraintLayout>(R.id.sending_card)
                                .visibility = View.GONE
                        contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation).pauseAnimation()
                        contacts.requireView().findViewById<LottieAnimationView>(R.id.loading_animation).frame = 0

                        // This removes the send only while it is still waiting out its delay.
                        // After the runnable has started, cancelling only resets the overlay.
                        contacts.bgThread?.removeCallbacks(contacts.sendCardRunnable)
                    }

            // Sending starts after a short delay so it can still be cancelled
            contacts.bgThread?.postDelayed(contacts.sendCardRunnable, 3000)
        }
    }
}
