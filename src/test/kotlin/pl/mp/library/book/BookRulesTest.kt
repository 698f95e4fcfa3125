/*
 * Checks BookInfo rules that need no download: the book id in an update URL, the trial period and
 * the reading of saved books. One update check uses the stub server to decide when an update is
 * needed. It also checks how a forced BookWorker run drops saved books. Every test starts and ends
 * with no configured book, so the worker has nothing to download.
 */
package pl.mp.library.book

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.network.BookWorker
import testutil.StubServer

@RunWith(RobolectricTestRunner::class)
class BookRulesTest {

    @Before
    fun setUp() = resetBookState(emptyList())

    @After
    fun tearDown() = resetBookState(emptyList())

    /**
     * The saved form of a book as kept in BookPref.bookCollection, with db set to "b" plus the id.
     */
    private fun saved(id: Int, firstRun: Long = 0L) =
        BookInfo().apply { this.id = id; db = "b$id"; bookFirstRun = firstRun }.toString()

    @Test
    fun findIdInUrlReadsTheFolderBeforeTheUpdateFile() {
        assertEquals(31, BookInfo.findIdInUrl(UPDATE_URL))
        assertEquals(31, BookInfo.findIdInUrl("https://books.example/mcm/31/test/update.xml"))
        assertEquals(0, BookInfo.findIdInUrl("https://books.example/mcm/update.xml"))
    }

    @Test
    fun trialEndsTimeTrialAfterTheBooksFirstRun() {
        val week = TimeUnit.DAYS.toMillis(7)
        val now = Date().time
        // Not downloaded yet: the trial would start now
        assertTrue(BookInfo.getTrialEndDate(31) >= now + week)
        assertFalse(BookInfo.isTrialEnded(31))

        BookPref.bookCollection.add(saved(31, now - week - 1000))
        // The first run was a week and one second ago, so the trial ended at firstRun + 7 days =
        // now - 1000 ms.
        assertEquals(now - 1000, BookInfo.getTrialEndDate(31))
        assertTrue(BookInfo.isTrialEnded(31))
    }

    @Test
    fun unreadableSavedBookIsDroppedAndTheOthersKept() {
        // The unparsable "{" entry is removed from the collection, while the valid one is read and
        // kept.
        BookPref.bookCollection.addAll(listOf("{", saved(31, 5L)))
        assertEquals(5L, BookInfo.get(31).bookFirstRun)
        assertEquals(listOf(saved(31, 5L)), BookPref.bookCollection.toList())
    }

    @Test
    fun updateIsNeededOnlyForAnotherDbVersion() {
        StubServer.start()
        val book = BookInfo().apply { updateUrl = UPDATE_URL; dbLocalVersion = 3 }
        // The served update file gives version 3, so a local version of 3 needs no update. The
        // check also sets db to "b31".
        assertFalse(book.checkBookUpdate())
        assertEquals("b31", book.db)
        book.dbLocalVersion = 2
        assertTrue(book.checkBookUpdate())
    }

    @Test
    fun forcedUpdateDropsOnlyItsBookOrAllBooks() {
        BookPref.bookCollection.addAll(listOf(saved(16), saved(31)))
        assertTrue(runWorker(31) is ListenableWorker.Result.Success)
        assertEquals(listOf(saved(16)), BookPref.bookCollection.toList())

        runWorker(BookWorker.ALL_BOOKS)
        assertTrue(BookPref.bookCollection.isEmpty())
    }

    /** A forced run; with no books in the config nothing is downloaded. */
    private fun runWorker(book: Int) = runBlocking {
        TestListenableWorkerBuilder<BookWorker>(RuntimeEnvironment.getApplication())
            .setInputData(workDataOf(BookWorker.PARAM_FORCE_UPDATE to true, BookWorker.PARAM_BOOK_INFO to book))
            .build().doWork()
    }
}
