package pl.mp.library.feeds

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import pl.mp.library.feeds.network.ApiFeedClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The feed client; responses go through an HTTP cache in the app's cache dir.
 */
object ApiFeed {
    private const val BASE_URL = "https://www.medportal.example/feed/getMobileFeed/"

    private var cache: Cache? = null

    /**
     * One cache for all clients, so clearing it reaches the one in use.
     */
    @Synchronized
    private fun cache(context: Context) =
        cache ?: Cache(File(context.applicationContext.cacheDir, "feeds"), 10L * 1024 * 1024).also { cache = it }

    fun create(context: Context): ApiFeedClient {
        val client = OkHttpClient.Builder()
            .cache(cache(context))
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

        return retrofit.create(ApiFeedClient::class.java)
    }

    fun deleteCache(context: Context) {
        cache(context).evictAll()
    }
}
