/*
 * Upgrade step for a stored app version that is not 39. If that version is 27 or lower, it resets
 * the first-run time of the MCMASTER book to now, then records 39 as the last version.
 */
package com.bribenex.mcmtextbook

import android.content.Context
import java.util.Date
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.book.data.BookInfo

object MigrationUtils {

    private const val VERSION_27 = 27

    fun handleUpdate(ctx: Context) {
        // When the stored version is already 39, nothing runs, so calls after the first upgrade do
        // nothing.
        if (!AppData.lastAppVersion.equals(39)) {
            // Updating from version 27 or older: reset the book's first-run time
            if (AppData.lastAppVersion <= VERSION_27) {
                val config = BookInfo.get(BookInfo.Book.MCMASTER.id)
                if (config.db.isNotEmpty()) {
                    config.bookFirstRun = Date().time
                    BookInfo.save(config)
                }
            }
            // Setting the version after the reset keeps the reset from repeating on later
            // launches.
            AppData.lastAppVersion = 39
        }
    }

}
