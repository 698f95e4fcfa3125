/*
 * Runs queued background work that downloads a compressed database archive, installs it at the
 * app's database path and reports the result through a local broadcast. Work enters through
 * onHandleWork, which acts only on the download-database action. updateData calls getDatabase,
 * which relies on getData to choose the unpacking routine by file extension. An IOException along
 * that path is logged and turned into a failure broadcast instead of escaping.
 */
package pl.mp.library.appbase.network

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File
import java.io.IOException
import pl.mp.library.appbase.LocaleManager
import timber.log.Timber

class NetworkService : JobIntentService() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.setLocaleContext(base))
    }

    companion object {

        val PATH_EXTRA = "path"
        val MODE_EXTRA = "mode"

        val ACTION_UPDATE_DATA_INTERNAL = "updateDataInternal"
        val ACTION_UPDATE_DATA = "updateData"
        val ACTION_DOWNLOAD_DB = "downloadDb"

        val PARAM_URL = "url"
        val PARAM_NAME = "name"

        /**
         * Returns true when there is an active network that is connected or still connecting. With
         * no active network it returns false.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }

    override fun onHandleWork(intent: Intent) {
        if (intent.action == ACTION_DOWNLOAD_DB) {
            // A missing URL becomes an empty string, which getData treats as an unsupported
            // extension. A missing name defaults to "db".
            val url = intent.getStringExtra(PARAM_URL) ?: ""
            val name = intent.getStringExtra(PARAM_NAME) ?: "db"
            updateData(url, name)
        }
    }

    private fun updateData(path: String, name: String) {
        try {
            getDatabase(path, name)
            sendStatusBroadcast(true, 0)
        } catch (ex: IOException) {
            Timber.e(ex)
            sendStatusBroadcast(false, 0)
        }
    }

    private fun sendStatusBroadcast(success: Boolean, msg: Int) {
        val intent = Intent("pl.mp.bribenex.NetworkService.BROADCAST")
            .putExtra("data_status", success).putExtra("data_text", msg)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    @Throws(IOException::class)
    internal fun getData(url: String): String {
        // Only URLs ending in .gz or .zip are downloaded. Any other URL returns an empty path
        // without a download.
        return when {
            url.endsWith(".gz") -> Download.downloadGz(baseContext, url)
            url.endsWith(".zip") -> Download.downloadZip(baseContext, url)
            else -> ""
        }
    }

    @Throws(IOException::class)
    internal fun getDatabase(url: String, name: String) {
        var dir = File(getData(url))
        // An unpacked archive may be a directory; its first entry is the database file
        if (dir.isDirectory) {
            dir = dir.listFiles()!!.first()
        }
        val dbName = applicationContext.getDatabasePath(name)
        // Overwrites any existing database of that name, then deletes the unpacked source file.
        dir.copyTo(dbName, true)
        dir.delete()
    }
}
