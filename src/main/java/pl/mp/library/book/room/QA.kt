/*
 * Room table pairing an integer id with its content text.
 */
package pl.mp.library.book.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class QA(
        @PrimaryKey var id: Int?,
        var content: String?)
