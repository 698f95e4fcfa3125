package pl.mp.library.feeds

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pl.mp.library.appbase.custom.DividerDecoration

/**
 * A Fragment that displays a list of feed items.
 *
 * This class is an abstract class extending [Fragment] from AndroidX, and is responsible for displaying a list of feed items.
 * The list is displayed using a [RecyclerView], and the items are displayed using a [FeedAdapter].
 * The class uses a [FeedListViewModel] to retrieve the data from the server.
 *
 * Subclasses must implement the [prepareUrl] method to provide the logic for preparing the URL to retrieve the data from the server.
 */
abstract class FeedListFragment : Fragment() {
    // The [RecyclerView] used to display the list of feed items.
    private lateinit var recyclerView: RecyclerView

    /**
     * This method is called when the fragment's view is created.
     *
     * This method inflates the layout for the fragment's view and returns the inflated view.
     * In this case the layout is for a RecyclerView with a SwipeRefreshLayout, which makes it possible to refresh the data by swiping down on the list.
     * The layout includes a [RecyclerView] with the ID `recycler_view`.
     *
     * @param inflater LayoutInflater: The LayoutInflater object used to inflate the layout.
     * @param container ViewGroup?: The ViewGroup object that will contain the fragment's view.
     * @param savedInstanceState Bundle?: If the fragment is being re-created from a previous saved state, this is the state.
     * @return The inflated view for the fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_recyclerview_refresh, container, false)
    }

    /**
     * This method is called immediately after [onCreateView] has returned, but before any saved state has been restored in to the view.
     *
     * This method sets up the [RecyclerView] and its components.
     * The [RecyclerView] is found in the view passed to the method using the ID `recycler_view`.
     * The layout manager is set to a [LinearLayoutManager], and the item decoration is set to a [DividerDecoration].
     *
     * The SwipeRefreshLayout is also found in the view passed to the method using the ID `refresh_layout` and set to a listener that
     * deletes the feed cache and refreshes the data when swiped down.
     *
     * This method also sets up an observer for the list of [Feed] objects in the ViewModel and observes changes to the list.
     * When the list changes and is not empty, the [RecyclerView] is updated to display the new list.
     *
     * Finally, the method calls [FeedListViewModel.refreshFromWeb] to refresh the data from the server.
     *
     * @param view the view that will be the root of the fragment's view
     * @param savedInstanceState the state of the fragment, if it was previously saved, otherwise null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerDecoration(context))

        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener {
            // The cache is cleared before the refresh so a pull-to-refresh does not reload the
            // same stored feed.
            ApiFeed.deleteCache(requireContext())
            feedsViewModel?.refreshFromWeb()
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // re-created view does not add a second one.
        feedsViewModel?.list?.observe(viewLifecycleOwner) { feeds ->
            refreshLayout.isRefreshing = false
            // The spinner is stopped on every emission, even an empty one. A null or empty list
            // keeps whatever adapter is already shown.
            if (!feeds.isNullOrEmpty()) {
                // The !! cannot fail because this observer is registered only through a non-null
                // feedsViewModel. A missing context skips the update.
                context?.let { setupRecyclerView(it, feeds, feedsViewModel!!.view) }
            }
        }

        // Runs on every view creation, including a return from the back stack, and unlike
        // pull-to-refresh it leaves the cache in place.
        feedsViewModel?.refreshFromWeb()
    }

    /**
     * This method is called when the fragment is resumed. Currently, it doesn't have any implementation, but it can be overridden in a subclass.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * This function sets the adapter for the RecyclerView.
     *
     * It creates a new instance of the [FeedAdapter] class, passing the [Context], `List<Feed>`, and the layout resource ID for each item in the list.
     * It then sets this adapter as the adapter for the `recyclerView`.
     *
     * @param context the context used to inflate the layout resource for each item in the RecyclerView.
     * @param list list of [Feed] objects representing the data to be displayed in the RecyclerView.
     * @param view the layout resource ID for each item in the RecyclerView.
     */
    open fun setupRecyclerView(context: Context, list: List<Feed>, view: Int) {
        // A new adapter replaces the old one on every non-empty emission.
        recyclerView.adapter = FeedAdapter(context, list, view)
    }

    /**
     * This property is used to get the itemView layout ID for the `FeedAdapter` used in the `FeedListFragment`.
     *
     * @return the itemView layout ID for the `FeedAdapter`.
     */
    open val itemView: Int
        get() = R.layout.item_news

    /**
     * This property is lazily initialized to a `FeedListViewModel` instance, or null when the fragment has no activity.
     *
     * It uses the application and prepared URL provided by the fragment, and the `itemView` property to use in the returned `FeedListViewModel` instance.
     */
    private val feedsViewModel: FeedListViewModel? by lazy {
        // Evaluated once, on first access, so prepareUrl() and itemView are read only then and
        // later overrides returning different values have no effect. It yields null while no
        // activity is attached, and every feedsViewModel?. call then does nothing. Scoping the
        // provider to this fragment keeps the same instance across configuration changes.
        activity?.application?.let {
            ViewModelProvider(
                this,
                FeedListViewModel.Factory(it, prepareUrl(), itemView)
            ).get(FeedListViewModel::class.java)
        }
    }

    /**
     * This is an abstract method that must be overridden by subclasses to provide the URL used to fetch the feed.
     *
     * @return the URL to fetch the feed.
     */
    abstract fun prepareUrl(): String
}
