/*
 * Room full-text search table over book text. The three notIndexed columns are stored but left out
 * of the index, so MATCH does not search them.
 */
package pl.mp.library.book.room

import androidx.room.Entity
import androidx.room.Fts4

@Fts4(notIndexed = ["subtitleFormatted", "link", "titleFormatted"])
@Entity(tableName = "FTSearchBookV4")
data class BookFts4(
        var title: String?,
        var content: String?,
        var keywords: String?,
        var subtitle: String?,
        var titleFormatted: String?,
        var subtitleFormatted: String?,
        var link: String?)
