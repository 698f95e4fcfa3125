package pl.mp.library.appbase.local

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Query

/**
 * A favourite: the item id within its type (a book id, or 6 for news).
 */
@Entity(primaryKeys = ["id", "type"])
data class Fav(val id: Int, val type: Int, val name: String)

@Dao
interface FavDao {
    @Query("SELECT * FROM Fav WHERE type = :type ORDER BY name")
    fun getAllFavsByType(type: Int): List<Fav>
}
