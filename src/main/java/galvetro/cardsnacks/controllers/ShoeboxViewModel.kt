/*
 * Base class for card-list view models. shoeboxLiveData calls getLiveData during base
 * construction, so overrides must not use subclass fields.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.model.Card

abstract class ShoeboxViewModel : ViewModel() {
    protected abstract fun getLiveData(): LiveData<List<Card>>
    val shoeboxLiveData: LiveData<List<Card>> = getLiveData()
}
