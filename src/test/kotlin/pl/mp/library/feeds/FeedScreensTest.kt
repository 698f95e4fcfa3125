/*
 * Drives the feed screens under Robolectric. It covers the news list filled from the local server,
 * its pull-to-refresh, a row click that opens the details, and the details activity showing a
 * title, inline HTML, an online page or a banner. The list test needs StubServer running, and
 * waitFor keeps the main looper turning while loading posts its results there. The details tests
 * build their intent from the generated navigation directions, so the activity reads the same
 * arguments a row click would send.
 */
package pl.mp.library.feeds

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bribenex.mcmtextbook.MenuActivity
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.mp.library.appbase.kotlin.Banner
import pl.mp.library.appbase.kotlin.BannersDb
import pl.mp.library.appbase.kotlin.Image
import pl.mp.library.feeds.data.FeedConfig
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class FeedScreensTest {

    @Test
    fun listShowsServedFeedRefreshesAndOpensDetails() {
        StubServer.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist for the lookups below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MenuActivity.NewsFragment()).commitNow()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Three rows are the three feeds the server returns for the news path.
        waitFor { recycler.adapter?.itemCount == 3 }

        // pull-to-refresh: the listener clears the cache and loads again into a new adapter
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        // SwipeRefreshLayout has a setter but no getter for its listener, so the field is read by
        // reflection, and onRefresh is called directly in place of a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // The old adapter is kept so the wait can tell when the reload has swapped in a new one.
        val shown = recycler.adapter
        // Turned on first so the wait below can see the listener turn it off when loading ends.
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { recycler.adapter !== shown && !refresh.isRefreshing }
        assertEquals(3, recycler.adapter!!.itemCount)

        // The recycler creates no view holders until it is measured and laid out, and the lookup
        // below would give null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("New guideline on hypertension", row.findViewById<TextView>(R.id.title).text.toString())
        // A click starts the details activity with the row's Feed among its arguments.
        row.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FeedDetailsActivity::class.java.name, started.component!!.className)
        val feed = FeedDetailsActivityArgs.fromBundle(started.extras!!).feed
        assertEquals(101, feed.id)
        assertEquals("news/mcmtextbook", feed.requestPath)
    }

    @Test
    fun detailsShowTitleContentAndBanner() {
        val app = RuntimeEnvironment.getApplication()
        val dao = BannersDb.getInstance(app).dao()
        // The banner further down refers to image 7, so the image must be stored for the banner to
        // have a picture.
        dao.insert(Image(7, null, 10, 10, mutableListOf(), 1, Date(), Date(), byteArrayOf(1, 2, 3)))
        // Module 5 is the banner module of news paths, and the end date lies far ahead, so the
        // banner counts as current.
        dao.insert(Banner().apply { id = 3; moduleId = 5; imageId = 7; endDate = Date(Long.MAX_VALUE / 2) })
        val feed = feed("<i>Hyper</i>tension", "<p>Body</p>")

        val activity = Robolectric.buildActivity(FeedDetailsActivity::class.java, detailsIntent(feed)).setup().get()
        // The title's HTML tags are dropped: <i>Hyper</i>tension gives Hypertension.
        assertEquals("Hypertension", activity.supportActionBar!!.title.toString())
        val web = activity.findViewById<ViewGroup>(R.id.container).getChildAt(0) as WebView
        // With no content_url, the content is loaded as data into the WebView inside the
        // container.
        assertEquals("<p>Body</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
        val root = activity.findViewById<ViewGroup>(R.id.coordinatorLayout)
        // The banner is added as the last child of the coordinator layout.
        assertTrue(root.getChildAt(root.childCount - 1) is ImageView)
    }

    @Test
    fun detailsShowOnlinePage() {
        // A set content_url makes the feed online, so the WebView loads that URL instead of the
        // content.
        val feed = feed("Title", "<p>Teaser</p>").apply { content_url = "https://www.medportal.example/page" }
        val activity = Robolectric.buildActivity(FeedDetailsActivity::class.java, detailsIntent(feed)).setup().get()
        val web = activity.findViewById<ViewGroup>(R.id.container).getChildAt(0) as WebView
        assertEquals("https://www.medportal.example/page", shadowOf(web).lastLoadedUrl)
    }

    private fun feed(title: String, content: String) = Feed().apply {
        id = 5; this.title = title; this.content = content; requestPath = "news/mcmtextbook"
        article_url = "https://www.medportal.example/article/5"
    }

    private fun detailsIntent(feed: Feed) =
        Intent(RuntimeEnvironment.getApplication(), FeedDetailsActivity::class.java)
            .putExtras(FeedFragmentDirections.actionFeedFragmentToFeedDetailsActivity(feed, FeedConfig(feed.requestPath)).arguments)
}
