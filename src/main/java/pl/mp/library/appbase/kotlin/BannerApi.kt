/*
 * Fetches banner and highlighted-entry JSON over HTTP through Retrofit and turns it into
 * BannerResponse and HighlightedResponse objects. The Factory companion builds the client, using
 * OkHttp with 120-second connect and read timeouts, and Gson with a Date adapter that parses
 * timestamps in UTC. BANNER_LINK must be assigned before create() runs.
 */
package pl.mp.library.appbase.kotlin

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface BannerApi {

    /**
     * The default path segment is read from BANNER_FILE at each call, so later assignments change
     * which file later requests fetch.
     */
    @GET("{file_name}")
    suspend fun getBannersAsync(
        @Path("file_name") name: String = BANNER_FILE
    ): BannerResponse

    @GET("highlighted_v1.json")
    suspend fun getHighlightedAsync(): HighlightedResponse

    companion object Factory {
        /**
         * The quoted 'Z' is matched as literal text, so the formatter and Gson's dates read UTC.
         */
        private const val JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        /**
         * Each access builds a new SimpleDateFormat, because an instance keeps mutable parse state
         * and cannot be shared between threads.
         */
        val formatter get() = SimpleDateFormat(JSON_DATE_FORMAT, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        var BANNER_FILE = ""
        var BANNER_LINK = ""

        fun create(): BannerApi {
            val client = OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()

            val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> formatter.parse(json.asString) })
                .create()

            // baseUrl reads BANNER_LINK once, here, so a changed link only reaches instances built
            // afterwards.
            val retrofit = Retrofit.Builder()
                .baseUrl(BANNER_LINK)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()

            return retrofit.create(BannerApi::class.java)
        }
    }
}
