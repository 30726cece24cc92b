/*
 * Builds a flat category-tree list by combining all categories with the comma-separated parent
 * names stored under the "category_parents" setting. When a view observes categoryTreeLiveData,
 * both sources are observed with the same owner. Each time either source emits, the value is
 * stored and the list is rebuilt and posted. Changing selectedCategory also rebuilds and posts.
 * Until both sources have delivered, the posted value is null.
 */
package galvetro.cardsnacks.controllers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.room.CardSnacksDatabase

class CategoriesViewModel : ViewModel() {
    private val categoriesLiveData = CardSnacksDatabase.getInstance().mainDao.getAllCategories()
    private val parentsLiveData = CardSnacksDatabase.getInstance().settingsDao.getSettingValueAsync("category_parents")
    private var categories: List<Category>? = null
    private var parents: List<String>? = null
    var allParentName: String? = null
    /**
     * Setting this, even to the same value, reposts the whole tree so the selected flags and the
     * clear button follow it.
     */
    var selectedCategory: String? = null
        set(value) {
            field = value
            categoryTreeLiveData.postValue(processCategories())
        }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    val categoryTreeLiveData = object : MutableLiveData<List<CategoryTreeNode>>() {
        // The source observers use the caller's owner, so they stop feeding this list when that
        // owner is destroyed.
        override fun observe(owner: LifecycleOwner, observer: Observer<in List<CategoryTreeNode>>) {
            super.observe(owner, observer)
            categoriesLiveData.observe(owner, Observer {
                categories = it
                postValue(processCategories())
            })
            // If the settings query itself is null, parents is never set and the tree stays null.
            parentsLiveData?.observe(owner, Observer {
                // The split does no trimming, so "a, b" gives the parents "a" and " b".
                parents = it?.split(",")
                postValue(processCategories())
            })
        }
    }

    /**
     * Example: parents ["Holidays","Birthday"], Xmas under Holidays, Bday under Birthday,
     * allParentName "All", Bday selected. The result is [CLEAR, PARENT Holidays, Xmas, PARENT
     * Birthday, Bday*, PARENT All, Bday*, Xmas].
     */
    internal fun processCategories(): List<CategoryTreeNode>? {
        if (categories == null || parents == null)
            return null
        // only the first parent's group is sorted by name
        var isFirst = true
        val categoryList = arrayListOf<CategoryTreeNode>()
        parents?.forEach { parent ->
            categoryList.add(CategoryTreeNode(CategoryTreeType.PARENT, Category(parent)))
            categories
                    ?.filter {
                        // The match is exact, so a category whose parent is not listed appears
                        // only in the full list below.
                        it.parent_category_names == parent
                    }?.map {
                        CategoryTreeNode(CategoryTreeType.CATEGORY, it, selectedCategory == it.category_slug)
                    }?.run {
                        // The flag is cleared even when the first parent has no categories, so
                        // only that parent's group is ever sorted.
                        if (isFirst) {
                            isFirst = false
                            categoryList.addAll(sortedBy { it.category.category_name })
                        } else {
                            categoryList.addAll(this)
                        }
                    }

        }
        allParentName?.let { categoryList.add(CategoryTreeNode(CategoryTreeType.PARENT, Category(it))) }
        // Every category is appended again, sorted by name, even when allParentName is null and no
        // header precedes them.
        categories
                ?.sortedBy { it.category_name }
                ?.map {
                    CategoryTreeNode(CategoryTreeType.CATEGORY, it, selectedCategory == it.category_slug)
                }?.run {
                    categoryList.addAll(this)
                }
        if (selectedCategory != null) {
            // The clear button is inserted at index 0, above the first parent header.
            categoryList.add(0, CategoryTreeNode(CategoryTreeType.CLEAR_BUTTON, Category("clear")))
        }
        return categoryList
    }

}
