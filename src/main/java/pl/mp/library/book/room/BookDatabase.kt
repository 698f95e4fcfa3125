/*
 * Opens the Room database for the currently selected book as one shared instance, whose file name
 * comes from BOOK.db. setBook switches books, closes the open instance when the id changes, and
 * stores the choice in BookPref.lastBook. getInstance restores that stored book when none is set
 * and then builds the database lazily. closeBook resets both the book and the instance.
 */
package pl.mp.library.book.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookPref
import timber.log.Timber

@Database(entities = [
    Struct::class,
    Anchor::class,
    BookFts4::class,
    Comment::class,
    QA::class
               ], version = 3, exportSchema = false)
abstract class BookDatabase : RoomDatabase() {

    abstract fun dao(): BookDataDao

    companion object {
        /**
         * Shared current book; its db field is the file name used when the database is built.
         */
        var BOOK = BookInfo()

        /**
         * Volatile lets the double-checked lock in getInstance see an instance written by another
         * thread.
         */
        @Volatile
        private var INSTANCE: BookDatabase? = null

        /**
         * Makes no schema change and only logs, but having it registered lets Room open version 1
         * files.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Timber.i("Migracja 1-2")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Timber.i("Migracja 2-3")
                // The notindexed columns are stored in the FTS4 table but left out of the
                // full-text index.
                database.execSQL(
                        "CREATE VIRTUAL TABLE IF NOT EXISTS `FTSearchBookV4` USING FTS4(title, " +
                                "content, keywords, " +
                                "subtitle, titleFormatted, subtitleFormatted, link, " +
                                "notindexed=`subtitleFormatted`, " +
                                "notindexed=`link`, " +
                                "notindexed=`titleFormatted`)"
                )
            }

        }

        fun setBook(book: BookInfo) {

            Timber.i("Book started with param name: ${book.id}")
            // The open instance is closed only when the id changes, so the next getInstance builds
            // from the new book's db name.
            if (BOOK.id != book.id) {
                INSTANCE?.close()
                INSTANCE = null
            }
            BOOK = book
            // Stored as a string so that tryToLoadLastBookFromPrefs can rebuild it with
            // fromString.
            BookPref.lastBook = BOOK.toString()
        }

        fun getInstance(context: Context): BookDatabase {
            // An empty db name means no book is selected yet, so the last stored book is restored
            // before building.
            if (BOOK.db.isEmpty())
                tryToLoadLastBookFromPrefs()
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        suspend fun isBookInitialized(ctx: Context): Boolean {
            // Returns early so no database is built with an empty name; zero rows counts as not
            // initialized.
            if (BOOK.db.isEmpty()) return false
            return getInstance(ctx).dao().getCount() != 0
        }

        suspend fun isBookPurchased(context: Context): Boolean {
            val appContext = context.applicationContext
            // Checks eligibility only when the application implements BillingProvider, and keys it
            // by the book id as text.
            return if (isBookInitialized(context) && (appContext is BillingProvider)) {
                appContext.userEligible(BOOK.id.toString())
            } else false
        }

        private fun tryToLoadLastBookFromPrefs() {
            if (BookPref.lastBook.isEmpty()) return
            Timber.d("Book ID from lastBook")
            setBook(BookInfo().fromString(BookPref.lastBook))
        }

        /**
         * BookPref.lastBook is left as it is, so a later getInstance restores that book from
         * prefs.
         */
        fun closeBook() {
            BOOK = BookInfo()
            INSTANCE?.close()
            INSTANCE = null
        }

        /**
         * Uses the application context and the BOOK.db value current at build time.
         */
        private fun buildDatabase(context: Context) =
                Room.databaseBuilder(context.applicationContext, BookDatabase::class.java, BOOK.db)
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                        .build()
    }
}
