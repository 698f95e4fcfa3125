package pl.mp.library.book.data

import android.content.Context
import android.net.Uri
import pl.mp.library.appbase.custom.LinkHelper
import pl.mp.library.book.BookActivity

/**
 * Opens book links (SCHEME://chapter/<id>, SCHEME://image/<name>) in the book screen; other links
 * go to the default handling.
 */
class BookLinkHelper : LinkHelper() {

    override fun handleClick(ctx: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme != SCHEME || ctx !is BookActivity) return super.handleClick(ctx, url)
        when (uri.host) {
            "chapter" -> ctx.openPage(uri.lastPathSegment!!.toInt())
            "image" -> ctx.openImage(uri.lastPathSegment!!)
        }
        return true
    }

    companion object {
        const val SCHEME = "mcmaster"
    }
}
