/*
 * Turns Store responses into Result values for the repository's flow. Data becomes success,
 * NoNewData becomes an empty success, and Loading is only logged.
 */
package pl.mp.library.feeds.data

import com.dropbox.android.external.store4.StoreResponse
import kotlinx.coroutines.flow.FlowCollector
import pl.mp.library.feeds.Feed
import timber.log.Timber

internal class StoreResponseCollector(
  private val downstream: FlowCollector<Result<List<Feed>>>,
) : FlowCollector<StoreResponse<List<Feed>>> {

  override suspend fun emit(value: StoreResponse<List<Feed>>) {
    when (value) {
      is StoreResponse.Loading -> Timber.d("Store: loading from ${value.origin}")
      is StoreResponse.Error -> {
        Timber.d("Store: error from ${value.origin}\n${value.errorMessageOrNull()}")
        // A generic failure is emitted downstream first, then throwIfError rethrows. Collectors
        // therefore see the failure before the flow ends with the error.
        downstream.emit(Result.failure(Exception("")))
        value.throwIfError()
      }
      is StoreResponse.Data -> {
        Timber.d("Store: data from ${value.origin} with ${value.value.size} elements")
        downstream.emit(Result.success(value.value))
      }
      is StoreResponse.NoNewData -> {
        downstream.emit(Result.success(emptyList()))
      }
    }
  }
}
