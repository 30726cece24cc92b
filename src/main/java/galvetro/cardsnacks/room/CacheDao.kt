/*
 * Reads and writes one last-updated timestamp per cache name; setCacheToNow stamps a name with the
 * current epoch milliseconds through insertCache's REPLACE strategy.
 */
package galvetro.cardsnacks.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import galvetro.cardsnacks.model.CacheData

@Dao
abstract class CacheDao {
    /**
     * Returns null when no row exists for that name.
     */
    @Query("select last_updated from cache where name = :cacheName limit 1")
    abstract fun getCache(cacheName: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCache(cacheData: CacheData)

    fun setCacheToNow(cacheName: String) {
        insertCache(CacheData(cacheName, System.currentTimeMillis()))
    }
}
