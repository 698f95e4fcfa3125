package pl.mp.library.book.network

import android.content.Context
import androidx.work.ListenableWorker.Result
import java.io.File
import java.io.IOException
import java.util.Date
import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.network.Download
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase
import timber.log.Timber

/**
 * Checks each book of the config's book list (or only bookId) and installs a newer database.
 */
class BookTask(private val ctx: Context, private val bookId: Int) {

    fun start(force: Boolean): Result {
        var result = Result.success()
        for (url in AppConfig.CONFIG.books_list) {
            val id = BookInfo.findIdInUrl(url)
            if (bookId != BookWorker.ALL_BOOKS && bookId != id) continue
            // The saved info holds the installed version; a book not saved yet has version 0.
            val book = BookInfo.get(id)
            book.updateUrl = url
            if (!book.checkBookUpdate() && !force) continue
            try {
                install(book)
            } catch (e: IOException) {
                Timber.e(e)
                result = Result.retry()
            }
        }
        return result
    }

    @Throws(IOException::class)
    private fun install(book: BookInfo) {
        var file = File(if (book.dbUrl.endsWith(".gz")) Download.downloadGz(ctx, book.dbUrl)
                        else Download.downloadZip(ctx, book.dbUrl))
        // An unpacked zip is a folder; its first file is the database
        if (file.isDirectory) {
            file = file.listFiles()!!.first()
        }
        // The open database of this book is closed before its file is replaced
        if (BookDatabase.BOOK.id == book.id) BookDatabase.closeBook()
        file.copyTo(ctx.getDatabasePath(book.db), true)
        file.delete()
        book.dbLocalVersion = book.dbVersion
        // The app's first run, so that a forced update (which drops the saved info) does not
        // start the trial again
        if (book.bookFirstRun == 0L) book.bookFirstRun = AppData.firstTimeRun.takeIf { it > 0 } ?: Date().time
        if (!BookInfo.save(book)) BookPref.bookCollection.add(book.toString())
    }
}
