package pl.mp.library.appbase.network

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

/**
 * Downloads a packed file into the cache folder and unpacks it there.
 */
object Download {

    /**
     * Returns the path of the unpacked file.
     */
    @Throws(IOException::class)
    fun downloadGz(context: Context, url: String): String {
        val target = File(context.cacheDir, fileName(url).removeSuffix(".gz"))
        target.deleteRecursively()
        GZIPInputStream(open(url)).use { input -> target.outputStream().use { input.copyTo(it) } }
        return target.path
    }

    /**
     * Returns the path of the folder the archive was unpacked into.
     */
    @Throws(IOException::class)
    fun downloadZip(context: Context, url: String): String {
        val dir = File(context.cacheDir, fileName(url).removeSuffix(".zip"))
        dir.deleteRecursively()
        dir.mkdirs()
        ZipInputStream(open(url)).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                val file = File(dir, entry.name)
                file.parentFile?.mkdirs()
                file.outputStream().use { zip.copyTo(it) }
            }
        }
        return dir.path
    }

    private fun fileName(url: String) = url.substringBefore("?").substringAfterLast("/")

    private fun open(url: String): InputStream = URL(url).openConnection().apply {
        connectTimeout = 15_000
        readTimeout = 60_000
    }.getInputStream()
}
