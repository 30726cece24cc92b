/*
 * Exposes the stored user query, obtained once when the view model is created.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.room.CardSnacksDatabase

class UserViewModel : ViewModel() {
    val userLiveData = CardSnacksDatabase.getInstance().mainDao.getUserAsync()
}
