/*
 * Room entity for an anchor row; margin turns its level into indentation text.
 */
package pl.mp.library.book.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Anchor(
        @PrimaryKey var id: Int?,
        var name: String?,
        @ColumnInfo(name = "idStruct") var structId: Int?,
        var level: Int?,
        var order: Int?) {
    /**
     * Adds two spaces per level, so level 3 gives six spaces; a null level or one below 1 gives an
     * empty string.
     */
    val margin: String
        get() {
            var result = ""
            level?.let {
                for (i in 1..it) {
                    result += "  "
                }
            }
            return result
        }
}
