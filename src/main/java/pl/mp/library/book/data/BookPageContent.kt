package pl.mp.library.book.data

import pl.mp.library.appbase.custom.MPWebView
import pl.mp.library.book.room.BookDatabase

/**
 * Shows page HTML; relative image paths resolve against the book's image folder, and links go
 * through BookLinkHelper.
 */
fun MPWebView.showBookPageContent(html: String) {
    linkHelper = BookLinkHelper()
    loadDataWithBaseURL(BookDatabase.BOOK.imgUrl, html, "text/html", "UTF-8", null)
}
