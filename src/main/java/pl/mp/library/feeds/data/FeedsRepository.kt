package pl.mp.library.feeds.data

import kotlinx.coroutines.flow.Flow
import pl.mp.library.feeds.Feed

interface FeedsRepository {
    /**
     * The stored feed first, then the one from the network; a failure ends the flow.
     */
    suspend fun get(): Flow<Result<List<Feed>>>
}
