/*
 * Supplies the inbox card query to ShoeboxViewModel, which calls it once while the view model is
 * being built.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.LiveData

import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.CardSnacksDatabase

class InboxViewModel : ShoeboxViewModel() {
    override fun getLiveData(): LiveData<List<Card>> = CardSnacksDatabase.getInstance().mainDao.getInboxCards()
}
