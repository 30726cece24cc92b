/*
 * Exposes the card query for the id given at construction, fetched once.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.room.CardSnacksDatabase

class CardViewModel(cardId: Int) : ViewModel() {
    val cardLiveData = CardSnacksDatabase.getInstance().mainDao.getCard(cardId)
}
