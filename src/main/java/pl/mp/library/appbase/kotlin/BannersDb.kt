/*
 * Room database that stores Banner, Image and Highlighted rows and hands out their two DAOs. One
 * shared instance per process is built lazily by getInstance. destroyInstance clears the reference
 * so the next call builds a new one.
 */
package pl.mp.library.appbase.kotlin

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Banner::class, Image::class, Highlighted::class], version = 1)
@TypeConverters(RoomConverters::class)
abstract class BannersDb : RoomDatabase() {
    /**
     * Room needs RoomConverters, registered above, to store the list and Date fields.
     */
    abstract fun dao(): BannerDao
    abstract fun promoDao(): HighlightedDao

    companion object {
        @Volatile
        private var INSTANCE: BannersDb? = null

        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                // The second null check stops two threads that both saw null outside the lock from
                // each building a database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        /**
         * The application context keeps the database from holding an Activity, and main-thread
         * queries let DAO calls run without a background thread.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, BannersDb::class.java, "banners.db")
                .allowMainThreadQueries()
                .build()

        fun destroyInstance(){
            INSTANCE = null
        }
    }
}
