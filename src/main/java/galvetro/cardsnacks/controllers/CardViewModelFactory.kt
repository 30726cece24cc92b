package galvetro.cardsnacks.controllers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the CardViewModel of one card id (ViewModelProviders.of(fragment, factory)).
 */
class CardViewModelFactory(private val cardId: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = CardViewModel(cardId) as T
}
