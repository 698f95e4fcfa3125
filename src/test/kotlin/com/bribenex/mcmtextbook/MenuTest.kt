/*
 * Exercises the main menu activity with Robolectric: the favourites list, the first-run dialog
 * that appears once, opening the textbook and following a chapter link, and the links on the about
 * screen. noFavourites resets the app configuration, the local database, the book collection and
 * the open book before each test, so state from one test does not leak into the next. Favourites
 * are inserted straight into the Fav table with SQL. favRows opens the list and lays out the
 * recycler view by hand so its rows can be read back as text.
 */
package com.bribenex.mcmtextbook

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribenex.mcmtextbook.paid.PaidDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.library.appbase.local.AppDb
import pl.mp.library.book.BookActivity
import pl.mp.library.book.UPDATE_URL
import pl.mp.library.book.click
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase
import pl.mp.library.book.shownHtml
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun noFavourites() {
        // An AppConfig with no book URLs keeps the menu from starting a download in tests that do
        // not need one.
        AppConfig.CONFIG = AppConfig() // no book to download
        AppDb.getInstance(context).clearAllTables()
        BookPref.bookCollection.clear()
        BookDatabase.closeBook()
    }

    /**
     * Writes a row straight into the Fav table, bypassing any DAO; in these tests type holds the
     * id of the book the favourite belongs to.
     */
    private fun addFav(id: Int, type: Int, name: String) = AppDb.getInstance(context).openHelper.writableDatabase
        .execSQL("INSERT INTO Fav (id, type, name) VALUES (?, ?, ?)", arrayOf(id, type, name))

    private fun favRows(activity: MenuActivity): List<String> {
        activity.findViewById<android.view.View>(R.id.btn_favourites).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out the list in a 1000 by 2000 area makes the recycler view attach
        // its row views, so childCount counts the rows that fit.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text1).text.toString() }
    }

    @Test
    fun favouritesEmptyThenGroupedByBookAndTapOpensChapter() {
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(android.view.View.VISIBLE, activity.findViewById<TextView>(R.id.tv_info).visibility)

        val book = BookInfo().apply { id = 31; db = "b31"; title = "Textbook" }
        BookPref.bookCollection.add(book.toString())
        BookDatabase.setBook(book)
        addFav(3, 31, "Heart failure")
        addFav(4, 31, "Asthma")
        addFav(5, 99, "Elsewhere")
        // Only favourites of the current book 31 are listed, in name order here, so Asthma comes
        // before Heart failure and the row for book 99 is left out.
        assertEquals(listOf("Asthma", "Heart failure"), favRows(activity))

        BookPref.bookCollection.add(BookInfo().apply { id = 99; db = "b99"; title = "Other" }.toString())
        // with two books the current book's favourites come under its header
        assertEquals(listOf("Textbook", "Asthma", "Heart failure"), favRows(activity))

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Child 2 is Heart failure, below the header and Asthma; tapping it sends a VIEW intent
        // for chapter 3 that carries the serialised book in the name extra.
        list.getChildAt(2).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mcmaster://chapter/3", intent.dataString)
        assertEquals(31, BookInfo().fromString(intent.getStringExtra("name")!!).id)

        // all removed elsewhere: back on the screen the list is empty
        AppDb.getInstance(context).clearAllTables()
        // Pausing and resuming reloads the list, which now has no items and shows the info text
        // again.
        controller.pause().resume()
        assertEquals(0, list.adapter?.itemCount ?: 0)
        assertEquals(android.view.View.VISIBLE, activity.findViewById<TextView>(R.id.tv_info).visibility)
    }

    @Test
    fun firstStartShowsTheFirstRunScreenOnce() {
        McmPref.clear() // the preferences outlive each test's application
        val first = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val dialog = first.supportFragmentManager.findFragmentByTag("paid_dialog") as PaidDialog
        assertEquals(PaidDialog.SCREEN_FIRST_RUN, dialog.screenParam)
        dialog.requireView().findViewById<android.view.View>(R.id.btn_continue).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)
        assertFalse(first.isFinishing)
        // A second menu activity finds no dialog under that tag, because the first start recorded
        // that the screen was shown.
        val second = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        assertNull(second.supportFragmentManager.findFragmentByTag("paid_dialog"))
    }

    @Test
    fun textbookOpensTheContentsPageWhoseLinksOpenChapters() {
        StubServer.start()
        // Pointing the configuration at UPDATE_URL on the stub server lets the menu download the
        // book before the test goes on.
        AppConfig.CONFIG = AppConfig(listOf(UPDATE_URL))
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        waitFor { BookInfo.checkIfBookWasDownloaded(AppFlavour.book.id) }
        menu.findViewById<android.view.View>(R.id.btn_book).performClick()
        // Robolectric records started activities without launching them, so the intent from the
        // book button is replayed into a new BookActivity.
        val book = Robolectric.buildActivity(BookActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        waitFor { book.shownHtml().contains("Medical Textbook") }
        assertEquals("Contents", book.title)
        assertTrue(book.shownHtml().contains("href=\"mcmaster://chapter/2\""))
        // Clicking a chapter link loads that chapter's page and puts its title in the toolbar.
        book.click("mcmaster://chapter/2")
        waitFor { book.shownHtml().contains("Heart failure is a syndrome") }
        assertEquals("Heart failure", book.binding.toolbar.title)
    }

    @Test
    fun aboutListsLinksAndOpensThem() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<android.view.View>(R.id.btn_about).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        // The about screen places a ListView directly in the content frame; clicking position 1
        // opens the authors link.
        val list = about.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(listOf("Editors", "Authors"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        list.performItemClick(null, 1, 0)
        assertEquals(about.getString(R.string.link_authors), shadowOf(about).nextStartedActivity.dataString)
    }
}
