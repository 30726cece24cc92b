/*
 * Holds the category and config queries for the main screen. Whenever a new value is set on
 * category, filteredTemplatesLiveData switches to the card query for that category's slug. A null
 * category gives no new source.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.room.CardSnacksDatabase
import galvetro.cardsnacks.room.getMainDao

class MainScreenViewModel : ViewModel() {
    val categoriesLiveData = CardSnacksDatabase.getInstance().mainDao.getAllCategories()
    val configVariablesLiveData = CardSnacksDatabase.getInstance().settingsDao.getConfigVariablesAsync()

    val category = MutableLiveData<Category>()
    val filteredTemplatesLiveData = Transformations.switchMap(category) { it?.let { getMainDao().getCardsByCategorySlug(it.category_slug) } }
}
