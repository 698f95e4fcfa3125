package pl.mp.library.book

import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import pl.mp.library.appbase.custom.MPWebView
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

/** The page or image the book screen shows, its HTML, and a tap on a link in it. */
fun BookActivity.shownView() = supportFragmentManager.findFragmentById(R.id.container)?.view

fun BookActivity.shownHtml() =
    shownView()?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data } ?: ""

fun BookActivity.click(url: String) =
    shownView()!!.findViewById<MPWebView>(R.id.webview).let { it.linkHelper!!.handleClick(it.ctx, url) }
