package pl.mp.library.book.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One page of the book: a chapter, or an image record (count images named <name>_<n>.png).
 */
@Entity
data class Struct(
        @PrimaryKey var id: Int?,
        var name: String?,
        var title: String?,
        var content: String?,
        var count: Int?)
