/*
 * Holds the card query for the given id and the config-variable query. appliedPromo is plain state
 * that lasts as long as the view model.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.model.PromoCode
import galvetro.cardsnacks.room.CardSnacksDatabase

class PaymentViewModel(cardId: Int) : ViewModel() {
    val cardLiveData = CardSnacksDatabase.getInstance().mainDao.getCard(cardId)
    val configVarsLiveData = CardSnacksDatabase.getInstance().settingsDao.getConfigVariablesAsync()
    var appliedPromo: PromoCode? = null
}
