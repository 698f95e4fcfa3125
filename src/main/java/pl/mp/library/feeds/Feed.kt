/*
 * Holds one feed article with Gson field names, stored by Room under the article id plus the
 * request path it was fetched from, and derives display text from its raw fields. Date strings are
 * read as Warsaw wall-clock time and moved to the device zone before being shown as relative,
 * short or year-suffixed dates. The duration comes from the video URL's query. The request path
 * drives the analytics module and category, banner module id, custom titles and share-link
 * campaign, through the nested FeedData prefix lookups. Feeds order by descending priority.
 */
package pl.mp.library.feeds

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.format.DateUtils
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import pl.mp.library.appbase.LocaleManager
import pl.mp.library.appbase.custom.Analytics
import pl.mp.library.appbase.custom.FavItem
import pl.mp.library.appbase.local.Fav
import timber.log.Timber

/**
 * Pojedynczy element z FeedData
 */
@Entity(primaryKeys = ["id", "requestPath"])
class Feed : Serializable, Comparable<Feed>, FavItem {

    // indeks oryginalny elementu Feed w tablicy FeedData
    var jsonPosition: Int = 0

    /**
     * One half of the Room composite key, so the same article id can be stored once per
     * requestPath.
     */
    @SerializedName("article_id")
    var id: Int = 0

    var title: String? = null

    // data w formacie yyyy-MM-dd HH:mm:ss
    @SerializedName("date")
    var dateString: String? = null

    var brief: String? = null

    var content: String? = null

    @SerializedName("url_thumbnail")
    var thumbnail: String? = null

    // info o zawartości video lub do dokumentu
    @SerializedName("url_video")
    var videoUrlValue: String? = null

    // odwołanie do zewnętrznej strony
    var content_url: String? = null

    // odwołanie do artykułu w portalu
    var article_url: String? = null

    // odwołanie do artykułu w portalu (link zapasowy)
    var article_og_url: String? = null

    // różne od 0 jeśli w contentcie jest video
    @SerializedName("haswideo")
    var hasVideo: Int = 0

    // ["Medical age","Dziecko","Pediatria","Umysł dziecka"]
    var keywords: List<String>? = null

    // [1-wstepniak,2-wywiad,3-ordynator,10-zapowiedz]
    var kinds: List<Int>? = null

    // tag autora, dla artykułów z gazety
    var author: String? = null

    // tag źródła, dla artykułów ze strony
    var source: String? = null

    var priority: Int = 0

    // identyfikator kategorii
    @SerializedName("layout_v2_idx")
    var layout_id: String? = null

    var specs: List<Int>? = null

    /**
     * Other half of the primary key. It is also matched by prefix or substring for analytics,
     * banners, titles, date style and share campaigns; for example, a path starting with "mp3/"
     * maps to the mp3 module.
     */
    var requestPath: String = ""

    /**
     * Parses with the minute-precision pattern and keeps only the day, so "2016-02-11 22:51"
     * becomes "2016-02-11". Null, empty or unparseable input gives "", and a parse failure is
     * logged.
     */
    fun getFormattedDate(): String {
        return when {
            dateString.isNullOrEmpty() -> ""
            else -> try {
                DATE_FORMAT_FEED_DISPLAY.format(DATE_FORMAT_FEED_WWW.parse(dateString))
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
        }
    }

    /**
     * Paths containing "ua" anywhere get the fixed yyyy-MM-dd date. All others get a day-granular
     * span relative to now, lowercased, computed through zonedTime, which needs a full yyyy-MM-dd
     * HH:mm:ss string.
     */
    fun getRelativeDateString() = when {
        requestPath.contains("ua") -> getFormattedDate()
        else -> DateUtils.getRelativeTimeSpanString(zonedTime.toEpochSecond() * 1000,
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString()
                .lowercase()
    }

    /**
     * Day and full month name, e.g. "11 February", formatted from the device-zone instant.
     */
    val shortDate: String
        get() = DATE_FORMAT_SHORT.format(zonedTime.toEpochSecond() * 1_000)

    /**
     * Empty unless the date is more than 7 whole days away from now in either direction and falls
     * in an earlier calendar year than today; then it is a year with a leading space, e.g. "
     * 2015", ready to append after shortDate.
     */
    private val year: String?
        get() {
            var year: String? = ""
            val dateTime = zonedTime
            val today = LocalDateTime.now()
            val diff = Math.abs(Duration.between(today, dateTime).toDays())
            if (diff > 7 && today.year > dateTime.year) {
                year = " " + dateTime.year
            }
            return year
        }

    /**
     * Reads dateString as wall-clock time in Europe/Warsaw and converts it to the same instant in
     * the device zone; for example, 12:00 in Warsaw in winter becomes 11:00 in London. It is
     * recomputed on every access.
     */
    private val zonedTime: ZonedDateTime
        get() {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            val warsawTime = ZonedDateTime.parse(dateString, formatter.withZone(ZoneId.of("Europe/Warsaw")))
            return warsawTime.withZoneSameInstant(ZoneId.systemDefault())
        }

    /**
     * Keeps only the scheme, "://" and host of article_url, dropping path and query, for use as an
     * HTML base. It falls back to a fixed portal root when article_url is null or empty.
     */
    val baseUrlForHtml: String?
        get() {
            if (article_url.isNullOrEmpty())
                return "https://medportal.example"

            val url = URL(article_url)
            return url.protocol + "://" + url.host
        }

    /**
     * False only when content_url is missing and content is non-empty text that doesn't start with
     * "http", i.e. inline article text. Empty content, or content that is itself a link, counts as
     * online.
     */
    fun hasOnlineContent(): Boolean {
        if (content_url.isNullOrEmpty()) {
            if (!(content.isNullOrEmpty()) && content?.startsWith("http") == false) {
                return false
            }
        }
        return true
    }

    /**
     * Prefers content_url, then article_url; the !! means callers must ensure at least one is set.
     */
    fun getOnlineContentUrl() =
            when {
                !content_url.isNullOrEmpty() -> this.content_url!!
                else -> this.article_url!!
            }

    /**
     * First media_duration query value of the video URL, or "" when the URL is null, empty or
     * lacks that parameter.
     */
    val durationStringFromUrl: String
        get () {
            return when {
                videoUrlValue.isNullOrEmpty() -> ""
                else -> Uri.parse(videoUrlValue).getQueryParameters(PARAM_MEDIA_DURATION)!!.firstOrNull() ?: ""
            }
        }

    /**
     * With a duration this gives e.g. "11 February 2015 | 12:30", where the year part is present
     * only when the year getter fills it. Without a duration only shortDate is shown and the year
     * suffix is dropped.
     */
    val dateWithDurationString: String
        get() = when {
            shortDate.isNotEmpty() && durationStringFromUrl.isNotEmpty() -> shortDate + year + " | " + durationStringFromUrl
            shortDate.isNotEmpty() -> shortDate
            else -> ""
        }

    /** sortuj wysokie priorytety na topie  */
    override fun compareTo(other: Feed): Int {
        // Inverted so higher priorities come first: priorities 1, 5, 3 sort as 5, 3, 1. Equal
        // priorities are ties.
        return when {
            this.priority == other.priority -> 0
            this.priority > other.priority -> -1
            else -> 1
        }
    }

    /**
     * Built fresh for each view_item event: the module comes from the request path prefix, and the
     * id is passed to Analytics.completeWithZeros with width 7. For mp3 paths a category is set
     * when the path contains kardio or otolar; otolar wins if both match because it is checked
     * second.
     */
    private val analyticsData: Bundle
        get() {
            val data = FeedData()
            val module = data.getAnalyticsModule(requestPath)
            var category = ""
            if (module == FeedData.MODULE_MP3) {
                if (requestPath.contains("kardio")) {
                    category = FeedData.MP3_TYPE_CARDIO
                }
                if (requestPath.contains("otolar")) {
                    category = FeedData.MP3_TYPE_OTOLAR
                }
            }

            val bundle = Bundle()
            bundle.putString("app_module", module)
            bundle.putString("item_id", Analytics.completeWithZeros(id.toLong(), 7))
            bundle.putString("item_name", title)
            // item_category is left out entirely, rather than sent empty, when no category
            // matched.
            if (category.isNotEmpty())
            bundle.putString("item_category", category)
            return bundle
        }

    /**
     * Throws if title is null.
     */
    override fun getFavItem()  = Fav(id, 6, title!!)

    /**
     * For Spanish, shares the title with HTML stripped, then article_url on a new line. Other
     * languages share only the first non-null of article_url, article_og_url and content_url, or
     * "".
     */
    fun buildShareLink(ctx: Context): String {
        val urlToShare: String

        if (LocaleManager.getLanguage(ctx) == "es") {
            urlToShare = Html.fromHtml(title).toString() + "\n" + article_url
        } else {
            urlToShare = when {
                 article_url != null -> article_url!!
                 article_og_url != null -> article_og_url!!
                 content_url != null ->  content_url!!
                 else -> ""
            }
        }
        return urlToShare
    }

    fun showShare() = !article_url.isNullOrEmpty()

    /**
     * Chooses "&" or "?" depending on whether article_url already has a query. The campaign is
     * requestPath with all slashes removed, e.g. "news/" gives "news".
     */
    fun getShareLink(): String? {
        article_url ?: return null
        val separator = if (article_url!!.contains("?")) "&" else "?"

        return article_url + separator + "utm_source=medportal-mobile&utm_medium=android&utm_campaign=" + requestPath.replace("/", "")
    }

    fun sendFeedAnalytics(ctx: Context) {
        // Returns silently unless the application object implements Analytics.
        if (ctx.applicationContext !is Analytics) return
        Analytics.log(ctx, "view_item", analyticsData)
    }

    fun getCustomTitle(): String {
        // Checked in order, so a path matching several keys takes the first; unmatched paths give
        // "".
        return when {
            requestPath.contains("kardioandradio") -> "Pytania i odpowiedzi"
            requestPath.contains("kurierpodcastmp3") -> "Podsumowanie tygodnia"
            requestPath.contains("rozmowy") -> "Rozmowy"
            else -> ""
        }
    }

    /**
     * Stateless lookups that map a request path's leading segment to analytics module names and
     * banner module ids.
     */
    class FeedData {

        companion object {
            const val MODULE_NEWS = "news"
            const val MODULE_MP3 = "mp3"
            const val MODULE_CONF = "conferences"
            const val MODULE_REFRESHERS = "refreshers"
            const val MODULE_COVID = "covid"
            const val MODULE_CALC = "kalkulatory"
            const val MODULE_PEDIATRICS = "pediatrics"

            const val MP3_TYPE_CARDIO = "kardio"
            const val MP3_TYPE_OTOLAR = "otolar"
        }

        private val SUPPORTED_URLS = listOf(
                "https://www.medportal.example/feed/getMobileFeed/news/",
                "https://www.medportal.example/feed/getMobileFeed/mp3/pl/kardio",
                "https://www.medportal.example/feed/getMobileFeed/mp3/pl/otolar",
                "https://www.medportal.example/feed/getMobileFeed/mp3/pl/radio",
                "https://www.medportal.example/feed/getMobileFeed/mp3/pl/all",
                "https://www.medportal.example/feed/getMobileFeed/mp3/kardioandradio",
                "https://www.medportal.example/feed/getMobileFeed/kalkulatory/",
                "https://www.medportal.example/feed/getMobileFeed/pediatrics/",
                "https://www.medportal.example/feed/getMobileFeed/conferences/",
                "https://www.medportal.example/feed/getMobileFeed/refreshers/mcmtextbook",
                "https://www.medportal.example/feed/getMobileFeed/news/mcmtextbook",
                "https://www.medportal.example/feed/getMobileFeed/covid/",
        )

        /**
         * Matches only at the start of the path, so "mp3/pl/kardio" gives "mp3" while a full URL
         * gives "".
         */
        fun getAnalyticsModule(url: String): String {
            return when {
                url.startsWith("refreshers/") -> MODULE_REFRESHERS
                url.startsWith("news/") -> MODULE_NEWS
                url.startsWith("mp3/") -> MODULE_MP3
                url.startsWith("conferences/") -> MODULE_CONF
                url.startsWith("kalkulatory/") -> MODULE_CALC
                url.startsWith("pediatrics/") -> MODULE_PEDIATRICS
                url.startsWith("covid/") -> MODULE_COVID
                else -> ""
            }

        }

        /**
         * Uses the same prefixes as getAnalyticsModule but returns a numeric banner module id, and
         * 0 when no prefix matches.
         */
        fun getBannerModule(url: String): Int {
            // id w bazie
            var moduleId = 0

            when {
                url.startsWith("refreshers/") -> moduleId = 14
                url.startsWith("news/") -> moduleId = 5
                url.startsWith("mp3/") -> moduleId = 7
                url.startsWith("conferences/") -> moduleId = 10
                url.startsWith("kalkulatory/") -> moduleId = 9
                url.startsWith("pediatrics/") -> moduleId = 12
                url.startsWith("covid/") -> moduleId = 15
            }

            return moduleId
        }

    }

    /**
     * Formatters are created once and shared by every Feed.
     */
    companion object {
        /** Do wyciągnięcia datę typu 2016-02-11 22:51 z JSONa na www  */
        private val DATE_FORMAT_FEED_WWW = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale("pl_PL"))
        private val DATE_FORMAT_FEED_DISPLAY = SimpleDateFormat("yyyy-MM-dd", Locale("pl_PL"))
        /**
         * Uses the default locale, so month names follow the device language.
         */
        private val DATE_FORMAT_SHORT = SimpleDateFormat("d MMMM")

        private val PARAM_MEDIA_DURATION = "media_duration"
    }

}
