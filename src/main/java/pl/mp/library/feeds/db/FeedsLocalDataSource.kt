package pl.mp.library.feeds.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import pl.mp.library.feeds.Feed

/**
 * The stored feeds, one set per request URL.
 */
@Dao
abstract class FeedsLocalDataSource {
    @Query("SELECT * FROM Feed WHERE requestPath = :url ORDER BY jsonPosition")
    abstract fun read(url: String): Flow<List<Feed>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(feeds: List<Feed>)

    @Query("DELETE FROM Feed WHERE requestPath = :url")
    abstract suspend fun deleteByRequestUrl(url: String)

    /**
     * Replaces the stored feeds of the URL with the given ones.
     */
    @Transaction
    open suspend fun update(feeds: List<Feed>, url: String) {
        deleteByRequestUrl(url)
        insert(feeds)
    }
}
