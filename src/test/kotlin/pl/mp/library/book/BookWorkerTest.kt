/*
 * Runs BookWorker through WorkManager against the stub server and checks what it installs. An
 * ordinary update downloads the configured book once, and a forced update replaces its data. The
 * periodic job does the same once its constraints and delay are marked met. Each test starts with
 * one configured book and no saved ones.
 */
package pl.mp.library.book

import android.content.Context
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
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
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.network.BookWorker
import pl.mp.library.book.room.BookDatabase
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class BookWorkerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        resetBookState()
    }

    @After
    fun tearDown() = resetBookState(emptyList())

    private fun waitForWork() = waitFor {
        // Keeps waiting while any tagged job is unfinished. An empty list counts as finished.
        WorkManager.getInstance(ctx).getWorkInfosByTag(BookWorker::class.java.name).get().all { it.state.isFinished }
    }

    @Test
    fun updateInstallsBookOnceAndForcedUpdateReplacesIt() {
        AppData.firstTimeRun = 5L
        BookWorker.runUpdate(ctx)
        waitForWork()
        val book = BookInfo.get(31)
        assertEquals(3, book.dbLocalVersion)
        assertEquals(5L, book.bookFirstRun) // the trial runs from the app's first run
        BookDatabase.setBook(book)
        assertTrue(runBlocking { BookDatabase.isBookInitialized(ctx) })

        BookDatabase.closeBook()
        val file = ctx.getDatabasePath("b31")
        assertTrue(file.delete())
        // The book is already at version 3, so an ordinary update does not download the deleted
        // file again.
        BookWorker.runUpdate(ctx)
        waitForWork()
        assertFalse(file.exists())

        BookDatabase.setBook(book)
        // A forced update downloads again, after which the book holds 5 rows.
        BookWorker.Tasks().updateNow(ctx)
        waitForWork()
        assertEquals(5, runBlocking { BookDatabase.getInstance(ctx).dao().getCount() })
        assertEquals(5L, BookInfo.get(31).bookFirstRun) // a forced update does not restart it
    }

    @Test
    fun periodicUpdateInstallsBook() {
        BookWorker.Tasks().addPeriodicUpdates(ctx)
        val id = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(BookWorker.UPDATE_NAME).get().single().id
        // The test driver releases the periodic job's constraints and initial delay so it runs at
        // once.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.run {
            setAllConstraintsMet(id)
            setInitialDelayMet(id)
        }
        waitFor { BookInfo.checkIfBookWasDownloaded(31) }
        assertEquals("b31", BookInfo.get(31).db)
    }
}
