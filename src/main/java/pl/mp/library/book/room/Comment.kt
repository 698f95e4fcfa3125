/*
 * Room table of content text keyed by a nullable integer id.
 */
package pl.mp.library.book.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Comment(
        @PrimaryKey var id: Int?,
        var content: String?)
