/*
 * Keeps one feed URL's list across configuration changes. The repository is built from the local
 * Room store and the network client for that URL, and refreshFromWeb collects its flow into list.
 * Factory exists because the constructor needs the URL and the item layout, which the default
 * factory cannot supply.
 */
package pl.mp.library.feeds

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import pl.mp.library.feeds.data.FeedConfig
import pl.mp.library.feeds.data.FeedsRepository
import pl.mp.library.feeds.data.FeedsRepositoryImpl
import pl.mp.library.feeds.db.FeedsDb
import timber.log.Timber

/**
 * The feed of one URL for a list; view is the item layout of its rows.
 */
class FeedListViewModel(application: Application, url: String, val view: Int) : AndroidViewModel(application) {

    private val repository: FeedsRepository =
        FeedsRepositoryImpl(FeedsDb[application].dao(), ApiFeed.create(application), FeedConfig(url))

    /**
     * Posted on every answer; an empty or failed one posts the list already shown.
     */
    val list = MutableLiveData<List<Feed>>()

    private var job: Job? = null

    fun refreshFromWeb() {
        // Cancelling the earlier collection stops two refreshes from writing the list at once, so
        // the latest call wins.
        job?.cancel()
        job = viewModelScope.launch {
            // An error from the flow is logged and ends the collection; values already posted
            // stay.
            repository.get()
                .catch { Timber.d(it) }
                .collect { result -> list.value = result.getOrNull()?.takeIf { it.isNotEmpty() } ?: list.value }
        }
    }

    class Factory(
        private val application: Application,
        private val url: String,
        private val itemView: Int,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            FeedListViewModel(application, url, itemView) as T
    }
}
