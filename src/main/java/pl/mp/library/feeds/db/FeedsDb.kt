package pl.mp.library.feeds.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class FeedsDb : RoomDatabase() {

    abstract fun dao(): FeedsLocalDataSource

    companion object {

        /**
         * Each call builds a new database instance; the application context keeps it from holding
         * an Activity.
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
