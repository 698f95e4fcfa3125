package pl.mp.library.book

import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase

const val UPDATE_URL = "https://books.example/mcm/31/update.xml"

/** The book state is static: every test starts and ends without a book. */
fun resetBookState(books: List<String> = listOf(UPDATE_URL)) {
    BookDatabase.closeBook()
    BookPref.bookCollection.clear()
    BookPref.lastBook = ""
    AppConfig.CONFIG = AppConfig(books)
}
