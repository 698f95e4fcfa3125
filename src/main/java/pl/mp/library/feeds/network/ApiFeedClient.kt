/*
 * Retrofit client that loads a list of Feed items from a relative path.
 */
package pl.mp.library.feeds.network

import pl.mp.library.feeds.Feed
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

@Suppress("UNUSED")
interface ApiFeedClient {

    /**
     * encoded = true leaves slashes in url unescaped, so a path with several segments works.
     */
    @GET("{url}")
    suspend fun feedAsync(
        @Path(value = "url", encoded = true) url: String,
        @Query("spec") spec: String? = null,
    ): List<Feed>

}
