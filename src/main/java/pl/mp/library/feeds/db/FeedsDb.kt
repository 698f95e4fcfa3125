/*
 * Room database for cached Feed rows, with RoomConverters for column types. Its dao() gives the
 * data access object.
 */
package pl.mp.library.feeds.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import pl.mp.library.appbase.kotlin.RoomConverters
import pl.mp.library.feeds.Feed

@Database(entities = [Feed::class], version = 1, exportSchema = false)
@TypeConverters(RoomConverters::class)
abstract class FeedsDb : RoomDatabase() {

    abstract fun dao(): FeedsLocalDataSource

    companion object {

        /**
         * Each call builds a new instance on the application context, so no Activity is held. A
         * schema version change wipes and recreates the data instead of migrating it.
         */
        operator fun get(context: Context): FeedsDb {
            val appContext = context.applicationContext
            return Room.databaseBuilder(
                appContext,
                FeedsDb::class.java, "feeds_db"
            )
                .fallbackToDestructiveMigration()
                .build()
        }

    }

}
