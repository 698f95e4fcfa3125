/*
 * Runs book content updates as background work through WorkManager. doWork reads a force flag and
 * a book id from the input data. When the update is forced, it first drops that book's entry from
 * BookPref.bookCollection, or clears the whole collection for ALL_BOOKS, and then hands off to
 * BookTask.start(force). runUpdate and Tasks.updateNow enqueue single runs, and addPeriodicUpdates
 * schedules the recurring check.
 */
package pl.mp.library.book.network

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase
import timber.log.Timber

class BookWorker(
        context: Context,
        workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = coroutineScope {
        Timber.i("Starting update work")
        val force = inputData.getBoolean(PARAM_FORCE_UPDATE, false)
        // A missing key falls back to ALL_BOOKS, as with the request that runUpdate enqueues
        // without input data.
        val bookId = inputData.getInt(PARAM_BOOK_INFO, ALL_BOOKS)

        if (force) {
            if (bookId != ALL_BOOKS) {
                var remove: String? = null
                for (entry in BookPref.bookCollection) {
                    // Matches the first entry that contains "b" followed by the id; for example,
                    // id 7 looks for "b7".
                    if (entry.contains("b" + bookId)) {
                        remove = entry
                        break
                    }
                }
                // The removal happens after the loop has stopped, so the collection is not changed
                // while it is being iterated.
                remove?.let {
                    BookPref.bookCollection.remove(it)
                }
            } else BookPref.bookCollection.clear()

        }

        // The worker's Result is whatever BookTask.start returns.
        BookTask(applicationContext, bookId).start(force)
    }

    companion object {
        const val PARAM_FORCE_UPDATE = "force_update"
        const val PARAM_UPDATE_APP = "update_app"
        const val ALL_BOOKS = 0
        const val PARAM_BOOK_INFO = "book_info"
        const val PARAM_DELETED_IDS = "deleted_ids"
        const val UPDATE_NAME = "periodic_books_check"

        /**
         * With no input data, doWork runs unforced for ALL_BOOKS.
         */
        fun runUpdate(context: Context) {
            WorkManager.getInstance(context)
                    .beginWith(OneTimeWorkRequest.Builder(BookWorker::class.java).build())
                    .enqueue()
        }
    }

    class Tasks {
        /**
         * Forces an update of the current BookDatabase.BOOK, and returns the request id so the
         * caller can follow it in WorkManager.
         */
        fun updateNow(ctx: Context): UUID {
            val oneTime = OneTimeWorkRequest.Builder(BookWorker::class.java)
                    .setInputData(workDataOf(
                            PARAM_FORCE_UPDATE to true,
                            PARAM_BOOK_INFO to BookDatabase.BOOK.id
                    ))
                    .build()
            WorkManager.getInstance(ctx).enqueue(oneTime)
            return oneTime.id
        }

        fun addPeriodicUpdates(ctx: Context) {
            Timber.i("Adding periodic update work")
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // Runs every 24 hours, starts 12 hours after scheduling, and only while the network is
            // connected.
            val periodic = PeriodicWorkRequest.Builder(BookWorker::class.java, 24, TimeUnit.HOURS)
                    .setInitialDelay(12, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build()
            // REPLACE swaps out any schedule already registered under UPDATE_NAME, so repeated
            // calls keep a single periodic chain.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(UPDATE_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodic)
        }
    }
}
