/*
 * Wraps up a finished card send for the Contacts screen. It posts a just-sent app state, calls
 * deleteCardData for the original card's id, records the delivery with the recipient count and
 * pops navigation back to the main screen. The updated card provides only the web link.
 */
package galvetro.cardsnacks.screens.contacts

import android.content.Context
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import galvetro.cardsnacks.R
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.model.AppState
import galvetro.cardsnacks.model.AppStateConstants
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.utils.deleteCardData
import galvetro.cardsnacks.utils.navigatePopTo

class SendCompletedRunnable(private val updatedCard: Card, private val card: Card, private val contacts: Contacts) : Runnable {
    override fun run() {
        // The bundle with the recipient and link is attached only when exactly one recipient is
        // selected. With two or more recipients, the state carries a null bundle.
        contacts.getAppState()?.postValue(AppState(AppStateConstants.JUST_SENT_CARD, null, if (contacts.selectedRecipients.size == 1) {
            bundleOf(
                    Pair("phnoe_or_email", contacts.selectedRecipients[0].first),
                    Pair("card_web_link", updatedCard.web_url)
            )
        } else {
            null
        }))

        val appCtx = contacts.context
        // Without an attached context the stored card data is left in place, but tracking and
        // navigation still run.
        if (appCtx != null) {
            deleteCardData(appCtx, card.id)
        }
        contacts.trackDelivery(true, card, contacts.selectedRecipients.size)
        contacts.navigatePopTo(R.id.mainScreen)
    }
}
