/*
 * Room suspend queries over the book database's Struct table, run from coroutines in PageFragment
 * and ImageViewModel.
 */
package pl.mp.library.book.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BookDataDao {
    @Query("SELECT COUNT(*) FROM Struct")
    suspend fun getCount(): Int

    /**
     * A page is found by id, or by name when pageName is given.
     */
    @Query("SELECT * FROM Struct WHERE id = :pageId OR name = :pageName LIMIT 1")
    suspend fun getPage(pageId: Int, pageName: String?): Struct?

    @Query("SELECT COUNT(*) > 0 FROM Struct WHERE (id = :pageId OR name = :pageName) AND content <> ''")
    suspend fun pageHasContent(pageId: Int, pageName: String?): Boolean

    /**
     * Columns are renamed to Image's property names so Room can map the row into the non-entity
     * Image; no match returns null.
     */
    @Query("SELECT name, title AS toolbarTitle, content AS descr, count FROM Struct WHERE name = :name")
    suspend fun getImage(name: String): Image?
}
