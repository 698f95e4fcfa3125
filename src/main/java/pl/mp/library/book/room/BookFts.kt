/*
 * Deprecated Room entity for book full-text rows; BookFts4 supersedes it.
 */
package pl.mp.library.book.room

import androidx.room.Entity

@Deprecated("Use BookFts4")
@Entity
data class BookFts(
        var id: Int?,
        var title: String?,
        var content: String?,
        var keywords: String?,
        var title_lang: String?
)
