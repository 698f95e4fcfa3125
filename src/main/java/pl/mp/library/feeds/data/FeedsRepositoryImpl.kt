/*
 * Serves the feed list for one configured URL through a Store that fetches from the remote client
 * and caches the results in a local source of truth. The writer stamps each fetched feed with the
 * URL and its response index before saving. get() streams cached data with a refresh and turns
 * each store response into a Result through StoreResponseCollector.
 */
package pl.mp.library.feeds.data

import com.dropbox.android.external.store4.Fetcher
import com.dropbox.android.external.store4.SourceOfTruth
import com.dropbox.android.external.store4.Store
import com.dropbox.android.external.store4.StoreBuilder
import com.dropbox.android.external.store4.StoreRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pl.mp.library.appbase.legacy.LegacyServerInfo
import pl.mp.library.feeds.Feed
import pl.mp.library.feeds.db.FeedsLocalDataSource
import pl.mp.library.feeds.network.ApiFeedClient

class FeedsRepositoryImpl(
  private val localDataSource: FeedsLocalDataSource,
  private val remoteDataSource: ApiFeedClient,
  private val feedConfig: FeedConfig,
) : FeedsRepository {

  /**
   * The Store key is ignored by the fetcher, reader, writer and deleteAll, which all use
   * feedConfig.url instead. So each repository instance serves exactly one feed URL.
   */
  private val store: Store<String, List<Feed>> = StoreBuilder.from<String, List<Feed>, List<Feed>>(
    fetcher = Fetcher.of { request ->
      remoteDataSource.feedAsync(
        feedConfig.url,
        LegacyServerInfo.get()?.spec,
      )
    },
    sourceOfTruth = SourceOfTruth.of(
      reader = { _ ->
        localDataSource.read(feedConfig.url)
      },
      writer = { _, input ->
        // Tag each feed with its source URL and its position in the response.
        input
          .onEachIndexed { index, feed ->
            feed.requestPath = feedConfig.url
            // For example, the third feed in a response gets jsonPosition 2.
            feed.jsonPosition = index
          }
          .let {
            localDataSource.update(it, feedConfig.url)
          }
      },
      deleteAll = {
        localDataSource.deleteByRequestUrl(feedConfig.url)
      },
    )
  ).build()

  override suspend fun get(): Flow<Result<List<Feed>>> {
    return flow {
      // cached with refresh = true emits any cached list first and then triggers a network fetch
      // for the same key.
      store.stream(StoreRequest.cached(FLOW_KEY, refresh = true))
        .flowOn(Dispatchers.IO)
        .collect(StoreResponseCollector(this))
    }.flowOn(Dispatchers.IO)
  }

  companion object {
    private const val FLOW_KEY = "feeds"
  }
}
