/*
 * Checks the feed rules below the screens, all under Robolectric: the repository flow against the
 * local server started by StubServer, the DAO round trip, the collector that turns store responses
 * into Results, and the Feed helpers for modules, online content, dates and share links. The first
 * test passes one database to three repository runs. The offline run can therefore only show feeds
 * because the online run stored them first.
 */
package pl.mp.library.feeds

import com.dropbox.android.external.store4.ResponseOrigin
import com.dropbox.android.external.store4.StoreResponse
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.mp.library.feeds.data.FeedConfig
import pl.mp.library.feeds.data.FeedsRepositoryImpl
import pl.mp.library.feeds.data.StoreResponseCollector
import pl.mp.library.feeds.db.FeedsDb
import pl.mp.library.feeds.network.ApiFeedClient
import testutil.StubServer

@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The answers up to the first failure, or up to a non-empty one after the first. */
    private fun results(client: ApiFeedClient, url: String, db: FeedsDb) = runBlocking {
        // Holds every emitted Result in order and is returned once the flow ends, Done is thrown
        // or the error below is found to carry Done.
        val out = mutableListOf<Result<List<Feed>>>()
        try {
            // After 20 s the timeout exception is not Done, so it is rethrown and the test fails
            // instead of hanging.
            withTimeout(20_000) {
                // catch only swallows errors from upstream, so a store error just ends the flow,
                // while Done, thrown in collect below it, still escapes. The flow stops at the
                // first failure, or at a non-empty answer from the second on: a cached list of 3
                // and then a fetched list of 3 stops after two.
                FeedsRepositoryImpl(db.dao(), client, FeedConfig(url)).get()
                    .catch { }
                    .collect { out += it; if (it.isFailure || out.size > 1 && it.getOrThrow().isNotEmpty()) throw Done() }
            }
        } catch (e: Exception) {
            // the store's own error may end the stream at the same time as Done
            if (e !is Done && e.suppressed.none { it is Done }) throw e
        }
        // Holds only what was collected before the stop, so last() is the answer that ended the
        // run.
        out
    }

    /**
     * A private marker, thrown only to stop collection, so it can't be mistaken for a real error.
     */
    private class Done : RuntimeException()

    @Test
    fun storedFeedSurvivesOfflineAndUnknownPathFails() {
        StubServer.start()
        /**
         * The same database object goes to all three runs below.
         */
        val db = FeedsDb[app]
        val online = results(ApiFeed.create(app), "news/mcmtextbook", db)
        /**
         * The last online answer keeps the served order of the ids.
         */
        assertEquals(listOf(101, 102, 103), online.last().getOrThrow().map { it.id })
        /**
         * The third feed has jsonPosition 2, its place in the served list counted from 0.
         */
        assertEquals(2, online.last().getOrThrow()[2].jsonPosition)

        // a network that fails after a moment (a failure before the stored read ends the stream first)
        val offline = object : ApiFeedClient {
            // Ignores url and spec and always fails.
            override suspend fun feedAsync(url: String, spec: String?): List<Feed> {
                delay(500)
                throw java.io.IOException("offline")
            }
        }
        val cached = results(offline, "news/mcmtextbook", db)
        /**
         * The first answer is read from the database the online run filled.
         */
        assertEquals(3, cached.first().getOrThrow().size)
        assertTrue(cached.last().isFailure)

        /**
         * For a path with no stored rows whose fetch fails, the last answer is a failure.
         */
        val missing = results(ApiFeed.create(app), "news/none", db)
        assertTrue(missing.last().isFailure)
    }

    @Test
    fun storedFeedWithoutKeywordsReadsBackWithout() = runBlocking {
        val dao = FeedsDb[app].dao()
        // Stores one feed with an empty keywords list under its own request path.
        dao.update(listOf(Feed().apply { id = 1; requestPath = "news/empty"; keywords = emptyList() }), "news/empty")
        // An empty list reads back as an empty list.
        assertEquals(emptyList<String>(), dao.read("news/empty").first().single().keywords)
    }

    @Test
    fun collectorEmitsFailureBeforeThrowingAndEmptyForNoNewData() = runBlocking {
        val out = mutableListOf<Result<List<Feed>>>()
        val collector = StoreResponseCollector(FlowCollector { out += it })
        // NoNewData must arrive as an empty success.
        collector.emit(StoreResponse.NoNewData(ResponseOrigin.Fetcher))
        // An error message is first emitted as a failure and then thrown, so the emit call itself
        // fails too.
        val thrown = runCatching { collector.emit(StoreResponse.Error.Message("down", ResponseOrigin.Fetcher)) }
        assertEquals(emptyList<Feed>(), out[0].getOrThrow())
        assertTrue(out[1].isFailure)
        assertTrue(thrown.isFailure)
    }

    @Test
    fun modulesFollowRequestPathPrefixes() {
        val data = Feed.FeedData()
        assertEquals(Feed.FeedData.MODULE_NEWS, data.getAnalyticsModule("news/mcmtextbook"))
        assertEquals(Feed.FeedData.MODULE_REFRESHERS, data.getAnalyticsModule("refreshers/mcmtextbook"))
        // A full URL that only ends in news/ maps to no module, so the path has to begin with the
        // prefix.
        assertEquals("", data.getAnalyticsModule("https://www.medportal.example/feed/getMobileFeed/news/"))
        assertEquals(5, data.getBannerModule("news/mcmtextbook"))
        assertEquals(14, data.getBannerModule("refreshers/mcmtextbook"))
        // An unknown prefix gives banner module 0.
        assertEquals(0, data.getBannerModule("other/"))
    }

    @Test
    fun onlineContentDatesAndShareLink() {
        val feed = Feed().apply {
            content = "<p>x</p>"; dateString = "2016-02-11 22:51:07"; requestPath = "news/mcmtextbook"
            article_url = "https://www.medportal.example/article/1?a=b"
        }
        // Inline HTML with no content_url is not online content.
        assertFalse(feed.hasOnlineContent())
        // Content that is itself a URL counts as online, as does a set content_url.
        assertTrue(Feed().apply { content = "http://x.example/" }.hasOnlineContent())
        assertTrue(Feed().apply { content = "<p>x</p>"; content_url = "https://x.example/" }.hasOnlineContent())
        // Only the date part of the stored date-time is kept.
        assertEquals("2016-02-11", feed.getFormattedDate())
        // The URL already has a query, so the tracking parameters follow an &. The campaign is the
        // request path without its slash: news/mcmtextbook gives newsmcmtextbook.
        assertEquals("https://www.medportal.example/article/1?a=b&utm_source=medportal-mobile&utm_medium=android&utm_campaign=newsmcmtextbook",
            feed.getShareLink())
    }
}
