/*
 * Declares the abstract base for coroutine-based WorkManager jobs, together with shared data keys,
 * download notification constants and a parcelable record of one download.
 */
package pl.mp.library.appbase.network

import android.content.Context
import android.os.Parcelable
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.android.parcel.Parcelize

abstract class MpWorker(val context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    companion object {
        const val KEY_INPUT_DATA = "KEY_INPUT_URL"
        const val KEY_DB = "KEY_DB"
        const val KEY_OUTPUT_FILE_NAME = "KEY_OUTPUT_FILE_NAME"

        const val CHANNEL_NAME = "mp-download"

        const val FOREGROUND_NOTIFICATION_ID = 9

        /**
         * Stores the whole configuration array under KEY_INPUT_DATA, so a worker reads it back as
         * one string array from its input Data.
         */
        fun buildInputData(conf: Array<String>): Data =
            workDataOf(KEY_INPUT_DATA to conf)
    }

    @Parcelize
    data class MpWorkDetails(val db: Boolean, val url: String, val name: String) : Parcelable
}
