/*
 * Room queries over the user, card and category tables. Inbox cards are neither mine, group nor
 * draft. Sent cards are mine and not group. Group cards are filed under category slugs. Drafts
 * take negative ids from draftCardId. The LiveData variants let callers observe changes. The Sync
 * property, the Sync functions and the other plain functions block, and Room refuses them on the
 * main thread by default.
 */
package galvetro.cardsnacks.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.Category
import galvetro.cardsnacks.model.User

@Dao
abstract class MainDao {

    @Query("select * from user limit 1")
    abstract fun getUserAsync(): LiveData<User?>

    /**
     * Blocking form of getUserAsync. It reads only the first row, so one user row is expected.
     */
    @get:Query("select * from user limit 1")
    abstract val userSync: User?

    @Query("select min(id) as result from card")
    abstract fun getLowestCardId(): Int?

    @Query("delete from user")
    abstract fun clearUser()

    /**
     * Removes drafts by their negative ids, matching the ids draftCardId hands out.
     */
    @Query("delete from card where id < 0")
    abstract fun clearDrafts()

    /**
     * Newest first by sent_at.
     */
    @Query("select * from card where not is_mine and not is_group and not is_draft order by sent_at desc")
    abstract fun getInboxCards(): LiveData<List<Card>>

    @Query("delete from card where not is_mine and not is_group and not is_draft ")
    abstract fun deleteInboxCards()

    /**
     * Unlike deleteSentCards, this does not exclude drafts, so a draft of mine also appears here.
     */
    @Query("select * from card where is_mine and not is_group order by sent_at desc")
    abstract fun getSentCards(): LiveData<List<Card>>

    @Query("delete from card where is_mine and not is_group and not is_draft")
    abstract fun deleteSentCards()

    /**
     * Same statement as deleteSentCards.
     */
    @Query("delete from card where is_mine and not is_group and not is_draft")
    abstract fun deleteMyCards()

    @Query("select * from card where id = :cardId limit 1")
    abstract fun getCardSync(cardId: Int): Card?

    @Query("select * from card where id = :cardId limit 1")
    abstract fun getCard(cardId: Int): LiveData<Card?>

    /**
     * Works for draft (negative) ids as well as downloaded ones.
     */
    @Query("delete from card where id = :id")
    abstract fun deleteCardById(id: Int)

    @Query("select * from category")
    abstract fun getAllCategories(): LiveData<List<Category>?>

    @Query("select * from category where slug = :categorySlug limit 1")
    abstract fun getCategoryBySlugSync(categorySlug: String): Category?

    @Query("select category.* from category where slug = :categorySlug limit 1")
    abstract fun getCategoryBySlug(categorySlug: String): LiveData<Category?>

    /**
     * Joins each category to its parent by id and filters on the parent's slug. The case gives 1
     * for a null priority and null otherwise. SQLite sorts null first, so prioritised children
     * come first by priority, then unprioritised ones, then by id.
     */
    @Query("select c.* from category as c left join category as p on p.id = c.parent where p.slug = :parent order by case when c.priority is null then 1 end, c.priority, c.id")
    abstract fun getChildCategories(parent: String): LiveData<List<Category>>

    /**
     * Top-level categories with positive ids, ordered the same way: priority first with null
     * priorities last, then by id.
     */
    @Query("select c.* from category as c where c.parent is null and c.id > 0 order by case when c.priority is null then 1 end, c.priority, c.id")
    abstract fun getOrphanCategoriesAlphabetically(): LiveData<List<Category>>

    /**
     * Matches any group card whose category text contains the slug, so "art" also matches "party".
     * The case gives 0 when position is set and null otherwise, so rows without a position sort
     * first. Then mine before others, then by id.
     */
    @Query("select * from card where category like '%'||:categoryslug||'%' and is_group order by case when position is not null then 0 end, is_mine desc, id asc")
    abstract fun getCardsByCategorySlug(categoryslug: String): LiveData<List<Card>>

    /**
     * Deletes group cards for that slug whose ids are absent from the list. An empty list keeps
     * none of them.
     */
    @Query("delete from card where id not in (:downloadedCardsIds) and category like '%'||:categoryslug||'%' and is_group")
    abstract fun deleteCardsNotIn(downloadedCardsIds: List<Int>, categoryslug: String)

    /**
     * An empty list deletes every category.
     */
    @Query("delete from category where slug not in (:categoriesSlugs)")
    abstract fun deleteCategoriesNotIn(categoriesSlugs: List<String>)

    /**
     * Filters on category_slug, a different column from the category text the queries above match.
     */
    @Query("delete from card where category_slug not in (:categoriesSlugs)")
    abstract fun deleteCardsNotInCategories(categoriesSlugs: List<String>)

    /**
     * Returns one below the lowest id, capped so the result is always negative. No cards or a
     * lowest id of 5 gives -1, and a lowest id of -3 gives -4.
     */
    val draftCardId: Int
        get() = (getLowestCardId().takeIf { it != null } ?: 0).coerceAtMost(0) - 1

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCategories(categories: List<Category?>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCards(cards: List<Card?>)

    /**
     * On a key conflict the existing user row is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun upsertUser(user: User?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCard(card: Card)

}
