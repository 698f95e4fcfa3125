/*
 * Fills its whole view with one WebView and loads the feed from its arguments into it, either by
 * URL or as inline HTML. The feed property decodes the arguments on every access, so onViewCreated
 * copies it into a local once. A share action appears only for feeds that allow it. Analytics are
 * skipped when the fragment is restored from saved state.
 */
package pl.mp.library.feeds

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * The content of the feed in its arguments: the inline HTML, or its online page.
 */
class FeedDetailsFragment : Fragment() {

    /**
     * Parses the arguments again on each read; with a missing or null feed, every use throws.
     */
    private val feed: Feed
        get() = FeedDetailsActivityArgs.fromBundle(requireArguments()).feed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested in onCreate, before the menu is built; feeds without sharing never get the
        // share item.
        @Suppress("DEPRECATION")
        setHasOptionsMenu(feed.showShare())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val feed = feed
        val webView = view as WebView
        if (feed.hasOnlineContent()) {
            webView.loadUrl(feed.getOnlineContentUrl())
        } else {
            // Relative URLs in the inline HTML resolve against baseUrlForHtml.
            webView.loadDataWithBaseURL(feed.baseUrlForHtml, feed.content!!, "text/html", "utf-8", null)
        }
        if (savedInstanceState == null) feed.sendFeedAnalytics(requireContext())
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.feeds_share, Menu.NONE, R.string.feeds_share)
            .setIcon(android.R.drawable.ic_menu_share)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.feeds_share) return super.onOptionsItemSelected(item)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, feed.getShareLink())
        startActivity(Intent.createChooser(send, null))
        return true
    }
}
