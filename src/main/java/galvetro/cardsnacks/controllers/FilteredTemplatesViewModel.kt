/*
 * Exposes the card query for the category slug given at construction; the slug cannot change
 * afterwards.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.room.CardSnacksDatabase

class FilteredTemplatesViewModel(categorySlug: String) : ViewModel() {
    val filteredTemplatesLiveData = CardSnacksDatabase.getInstance().mainDao.getCardsByCategorySlug(categorySlug)
}
