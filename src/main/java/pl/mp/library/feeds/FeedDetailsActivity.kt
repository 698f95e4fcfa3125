/*
 * Shows one feed item in a screen with a toolbar, banners and a FeedDetailsFragment. The Feed is
 * rebuilt from the intent extras through FeedDetailsActivityArgs on every read of feed, so the
 * extras must be present. Those same extras are handed unchanged to the fragment. The banner
 * module follows the feed's request path, and banners stop on pause through the lifecycle observer
 * registered in onCreate.
 */
package pl.mp.library.feeds

import android.os.Bundle
import android.text.Spanned
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import pl.mp.library.appbase.custom.BaseActivity
import pl.mp.library.appbase.kotlin.BannerDisplay

class FeedDetailsActivity : BaseActivity(), BannerDisplay {

    /**
     * Banner context is the id of the shown article.
     */
    public override fun findContext() = listOf(feed.id)

    /**
     * Recomputed on each read from the feed's request path; assignments are ignored. Without
     * extras it falls back to module 5.
     */
    override var conf: BannerDisplay.BannerDisplayConf
        get () {
            return when {
                intent.extras != null -> BannerDisplay.BannerDisplayConf(
                            Feed.FeedData().getBannerModule(feed.requestPath))
                else -> BannerDisplay.BannerDisplayConf(5)
            }
        }
        set(_) {}

    override val layoutId = R.id.coordinatorLayout

    private val feed: Feed
        get() =  intent.extras!!.let {
            FeedDetailsActivityArgs.fromBundle(it).feed
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        // Registers this activity so the ON_PAUSE handler below runs.
        lifecycle.addObserver(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        displayBanner(this)

        if (supportActionBar != null) {
            val title = feed.title
            // Titles may contain HTML, so they are rendered as spans; a null title leaves the bar
            // title null.
            val fromHtml : Spanned? = title?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
            supportActionBar!!.title = fromHtml
        }

        val feedDetailsFragment = FeedDetailsFragment()
        // Passes the same extras so the fragment reads the same feed arguments.
        feedDetailsFragment.arguments = intent.extras

        supportFragmentManager.beginTransaction().replace(R.id.container, feedDetailsFragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes this screen instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /** Przestań wyświetlać bannery po wstrzymaniu aktywności  */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun stopShowingBanners() {
        // Calls the BannerDisplay default explicitly, because the annotation above is what makes
        // it run on each pause.
        super<BannerDisplay>.stopShowingBanners()
    }

}
