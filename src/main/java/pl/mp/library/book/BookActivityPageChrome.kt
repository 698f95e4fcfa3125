/*
 * Sets the book screen's chrome for one page by looking the page arguments up in the database.
 * When that page has content, the collapsing toolbar gets enableHide and the bottom navigation is
 * shown; otherwise only disableHide is called.
 */
package pl.mp.library.book

import android.os.Bundle
import android.view.View
import pl.mp.library.appbase.custom.disableHide
import pl.mp.library.appbase.custom.enableHide
import pl.mp.library.book.room.BookDatabase

suspend fun BookActivity.updatePageChrome(arguments: Bundle) {
    val args = PageFragmentArgs.fromBundle(arguments)
    val hasContent = BookDatabase.getInstance(this)
        .dao()
        .pageHasContent(args.pageId, args.pageName)

    if (hasContent) {
        binding.collapsingToolbar.enableHide()
        binding.bottomNavigation.visibility = View.VISIBLE
    } else {
        binding.collapsingToolbar.disableHide()
    }
}
