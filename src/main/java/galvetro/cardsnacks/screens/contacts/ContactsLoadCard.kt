/*
 * Runnable that reloads the owner's card by cardId from the main DAO, then posts a refresh of the
 * scheduling, plan and restriction UI to the send button's thread, and finally calls send when the
 * app state is PAYMENT_DONE.
 */
package galvetro.cardsnacks.screens.contacts

import galvetro.cardsnacks.model.AppStateConstants
import android.widget.TextView
import galvetro.cardsnacks.R
import galvetro.cardsnacks.getAppState
import galvetro.cardsnacks.room.getMainDao

internal class ContactsLoadCard(val _owner: Contacts) : Runnable {
    override fun run() {
        // When cardId is null, no card is loaded and no UI is refreshed, but the payment check
        // below still runs.
        _owner.cardId?.let { cardId ->
            _owner.card = _owner.getMainDao()?.getCardSync(cardId = cardId)
            _owner.requireView().findViewById<TextView>(R.id.send)?.post {
                _owner.updateSchedulingUI()
                _owner.user?.also { user ->
                    _owner.updatePlanUI(user = user)
                    _owner.updateRestrictionsUI(user = user)
                }
            }
        }

        // This check is not part of the posted block, so send can run before the posted UI
        // refresh.
        _owner.getAppState()?.value?.also {
            if (it.id == AppStateConstants.PAYMENT_DONE) {
                _owner.send()
            }
        }
    }
}
