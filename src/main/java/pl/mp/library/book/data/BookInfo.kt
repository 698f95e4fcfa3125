/*
 * Stores per-book metadata as JSON strings in BookPref.bookCollection, reads it back by id, and
 * refreshes it from a remote XML update descriptor. get decodes every stored string and picks the
 * one whose id matches. save replaces the stored string for a book. checkBookUpdate overwrites the
 * version, URL and date fields from the attributes of the descriptor's "update" element. The
 * nested Book enum maps ids to URL schemes and configs, and the trial helpers add a config's trial
 * length to the stored first-run time. Book.find without an id and bannerModule read
 * BookDatabase.BOOK, so the current book must be set there first.
 */
package pl.mp.library.book.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.net.URL
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource

import pl.mp.library.appbase.LocaleManager
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.book.R
import pl.mp.library.book.room.BookDatabase

import timber.log.Timber

class BookInfo {
    var id: Int = 0
    /** Format jest nazwa dysku np. b16
     * Nazwa dysku zawsze sklada sie z b[id] */
    var db: String = ""
    var title: String = ""
    var subtitle: String = ""
    var updateUrl: String = ""
    var dbUrl: String = ""
    var imgUrl: String = ""
    var mainPage: Int = 0
    var imagesUpdated: String = ""
    var contentUpdated: String = ""
    var bookYear: String = ""
    var bookLocalYear: String = "-"
    /**
     * Epoch milliseconds of the first run; any value above zero is what checkIfBookWasDownloaded
     * treats as downloaded.
     */
    var bookFirstRun: Long = 0L
    var bookImagesPath: String = ""
    var appVersion: String = "0"
    /**
     * Set to the current time each time checkBookUpdate finishes reading an update element.
     */
    var bookUpdateCheck: Long = 0L

    /**
     * checkBookUpdate compares dbVersion with dbLocalVersion; the image versions are stored but
     * not compared in this class.
     */
    var dbVersion: Int = 0
    /** Dotyczy to tylko ostatnio pobranych plikow w ramach ksiazki */
    var dbLocalVersion: Int = 0
    var imgVersion: Int = 0
    var imgLocalVersion: Int = 0

    @Deprecated("Wykorzystywane gdy jedna książka ma w sobie kilka eksportów (stare ESC)")
    var color = 0

    companion object {
        const val BOOK_UPDATE_DB_VERSION = "dbVersion"
        const val BOOK_UPDATE_DB_URL = "dbURL"
        const val BOOK_UPDATE_APP_VERSION = "minAppVersionAndroid"
        const val BOOK_UPDATE_IMGS_VERSION = "imgsVersion"
        const val BOOK_UPDATE_IMGS_URL = "imgsURL"
        const val BOOK_UPDATE_IMGS_UPDATED = "imagesUpdated"
        const val BOOK_UPDATE_CONTENT_UPDATED = "contentUpdated"
        const val BOOK_UPDATE_YEAR = "bookYear"

        /** Get book data from settings */
        fun get(id: Int) : BookInfo {
            // Iterates a toList() snapshot because fromString may remove unparseable strings from
            // bookCollection during the loop.
            val list = BookPref.bookCollection.toList().map {
                BookInfo().fromString(it)
            }
            var info = list.firstOrNull { it.id == id }

            // With no match, a blank BookInfo carrying only the id is returned, so its db stays
            // empty and exists() is false.
            if (info == null) {
                info = BookInfo()
                info.id = id
            }
            return info
        }

        fun save(bookInfo: BookInfo): Boolean {
            // Only an already stored entry is replaced; a book that was never stored is not added,
            // and false is returned.
            val item = BookPref.bookCollection.firstOrNull() { it.contains("b${bookInfo.id}") }

            return if (item != null) {
                BookPref.bookCollection.remove(item)
                BookPref.bookCollection.add(bookInfo.toString())

                true
            } else false
        }

        fun findIdInUrl(url: String): Int {
            return Regex("[0-9](.*)+/update(.*).xml\$")
                .find(url)?.value
                ?.substringBefore("/")?.toInt() ?: 0
        }

        fun checkIfBookWasDownloaded(bookId: Int) = BookInfo
            .get(bookId).bookFirstRun > 0

        fun isTrialEnded(bookId: Int) = getTrialEndDate(bookId) < Date().time

        fun getTrialEndDate(bookId: Int): Long {
            val book = Book.find(bookId)
            // A book that was never run counts its trial as starting now.
            var firstRun = Date().time + book.config.timeTrial

            if (checkIfBookWasDownloaded(bookId)) {
                // Loads the stored info into BookDatabase and reads the first run back from it,
                // e.g. a first run at 1,000,000 ms plus McmConfig's 7 days (604,800,000 ms) ends
                // at 605,800,000.
                BookDatabase.setBook(BookInfo.get(book.id))
                firstRun = BookDatabase.BOOK.bookFirstRun + book.config.timeTrial
            }

            return firstRun
        }
    }

    fun checkBookUpdate(): Boolean {
        Timber.d("Checking book actualization: $updateUrl")

        try {
            /* bierzemy fabryke do budowania dokumentu reprezentujacego XML */
            val dbFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance()

            /* tworzymy obiekt do budowania dokumentu reprezentujacego XML */
            val dBuilder: DocumentBuilder = dbFactory.newDocumentBuilder()

            /** tworzymy obiekt reprezentujacy caly XML */
            val doc: Document = URL(updateUrl).openStream().use { dBuilder.parse(InputSource(it)) }
            doc.documentElement.normalize()

            // Only the first "book" element is read, and only its direct children are searched for
            // the first "update" element.
            val root = doc.getElementsByTagName("book").item(0)

            var section: Node? = null
            for (i in 0 until root.childNodes.length) {
                val node: Node = root.childNodes.item(i)

                if (node.nodeName == "update") {
                    section = node
                    break
                }
            }

            // Every attribute is required: a missing one makes getNamedItem yield null, the
            // exception is caught and false is returned, but fields assigned before it keep their
            // new values.
            section?.let { section ->
                val attributes = section.attributes
                dbVersion = attributes.getNamedItem(BOOK_UPDATE_DB_VERSION).nodeValue.toInt()
                dbUrl = attributes.getNamedItem(BOOK_UPDATE_DB_URL).nodeValue
                imgVersion = attributes.getNamedItem(BOOK_UPDATE_IMGS_VERSION).nodeValue.toInt()
                imgUrl = attributes.getNamedItem(BOOK_UPDATE_IMGS_URL).nodeValue
                appVersion = attributes.getNamedItem(BOOK_UPDATE_APP_VERSION).nodeValue
                bookYear = attributes.getNamedItem(BOOK_UPDATE_YEAR).nodeValue
                contentUpdated = attributes.getNamedItem(BOOK_UPDATE_CONTENT_UPDATED).nodeValue
                imagesUpdated = attributes.getNamedItem(BOOK_UPDATE_IMGS_UPDATED).nodeValue
                bookUpdateCheck = Date().time
                // id and db are derived from the URL, so db always follows the "b<id>" disk-name
                // format here.
                id = findIdInUrl(updateUrl)
                db = "b$id"

                // True whenever the remote version differs from the local one, including when the
                // remote version is lower.
                return (dbLocalVersion != dbVersion)
            }
        } catch (e: Exception) {
            // A missing host is logged as a warning and any other failure as an error; both end
            // with false.
            if (e is UnknownHostException)
                Timber.w("No internet connection / website down")
            else
                Timber.e(e, "XML Pasing Excpetion")
        }

        return false
    }

    fun exists(): Boolean {
        return db.isNotBlank()
    }

    override fun toString(): String {
        // This JSON is the format kept in bookCollection and read back by fromString.
        return Gson().toJson(this)
    }

    fun toPrettyString(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .create().toJson(this)
    }

    /**
     * Ignores this instance's state and returns a new object; on any parse failure, including a
     * null Gson result, the bad string is removed from bookCollection and a default BookInfo with
     * id 0 is returned.
     */
    fun fromString(data: String): BookInfo = try {
        Gson().fromJson(data, BookInfo::class.java)!!
    } catch (e: Exception) {
        BookPref.bookCollection.remove(data)
        BookInfo()
    }

    fun getInfo(ctx: Context): String {
        // The text shown after the version is the part of dbUrl between "book_data" and the next
        // dot, e.g. "_v3" for ".../book_data_v3.zip".
        return """
            ${ctx.getString(R.string.book_data)}: 
            $title $bookYear 
            
            ${ctx.getString(R.string.book_version)}: 
            $dbVersion ($contentUpdated / ${dbUrl.substringAfter("book_data").substringBefore(".")})
        """.trimIndent()
    }

    /**
     * SZCZEKLIK and SZCZEKLIK_PL share id 16; lookups by id use first, so id 16 always resolves to
     * SZCZEKLIK.
     */
    enum class Book(val id: Int, val scheme: String, val config: BookConfig = BookConfig()) {
        DEFAULT(0, "empbook"),
        SZCZEKLIK(16, "empbook"),
        SZCZEKLIK_PL(16, "empbook"),
        SZCZEKLIK_UA(27, "empbook"),
        MCMASTER(31, "mcmaster", McmConfig()),
        SZCZEKLIK_RU(33, "empbook"),
        SZCZEKLIK_ES(34, "empbook", MibeConfig()),
        ESC(73, "esc"),
        DROGOWSKAZY(74, "empbook"),
        MCMASTER_SAE(78, "mcmastersae", McmSae());

        companion object {
            fun find(id: Int = 0): Book {
                // An id of 0 means the current book from BookDatabase.BOOK; first throws
                // NoSuchElementException when no entry has the id.
                return values().first {
                    it.id == id.takeIf { id -> id != 0 } ?: BookDatabase.BOOK.id
                }
            }

            fun bannerModule(): Int {
                return when (values().first { it.id == BookDatabase.BOOK.id }) {
                    DROGOWSKAZY -> 16
                        else -> 3
                }
            }

            fun getMainBookId(ctx: Context): Int {
                // Unknown languages fall back to SZCZEKLIK, whose id is the same 16 used for "pl".
                return when (LocaleManager.getLanguage(ctx)) {
                    "es" -> SZCZEKLIK_ES.id
                    "ua" -> SZCZEKLIK_UA.id
                    "ru" -> SZCZEKLIK_RU.id
                    "pl" -> SZCZEKLIK_PL.id
                    else -> SZCZEKLIK.id
                }
            }
        }
    }

    open class BookConfig() {
        open val logo: String? = null
        open val restrictions: List<Int> = listOf(0)
        open val blurPaidChapters = false
        open val timeTrial = 0L
        open val freeChapters = setOf<String>()

        fun getLogo(ctx: Context): Int? {
            // A blank logo or a drawable name that getIdentifier cannot resolve (it returns 0)
            // both give null.
            return if (logo.isNullOrBlank()) {
                null
            } else ctx.resources.getIdentifier(logo, "drawable", ctx.packageName).takeIf { it != 0 }
        }
    }

    open class McmConfig : BookConfig(){
        override val restrictions = listOf(1, 2)
        /**
         * Evaluated when the config is constructed: 10 minutes with AppData.showDebug, otherwise 7
         * days. Enum entries build their config once, so the value is fixed at that moment.
         */
        override val timeTrial = if (AppData.showDebug)
            TimeUnit.MINUTES.toMillis(10) else
            TimeUnit.DAYS.toMillis(7)
    }

    /**
     * Inherits McmConfig's restrictions and trial length unchanged.
     */
    class McmSae : McmConfig()

    class MibeConfig : BookConfig() {
        override val logo = "logo_mibe"
        override val restrictions = listOf(4, 2)
        /**
         * Like McmConfig, but 5 minutes in debug and 15 days otherwise.
         */
        override val timeTrial = if (AppData.showDebug)
            TimeUnit.MINUTES.toMillis(5) else
            TimeUnit.DAYS.toMillis(15)
    }
}
