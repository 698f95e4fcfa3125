/*
 * Checks the WebViewClient that MPWebView installs: which URLs it keeps from loading and which it
 * passes to the LinkHelper on the view. It also checks the script it runs on page finish to scroll
 * to the stored anchor. The client is taken from the Robolectric shadow and called directly with
 * hand-built requests.
 */
package pl.mp.library.appbase

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.mp.library.appbase.custom.LinkHelper
import pl.mp.library.appbase.custom.MPWebView

@RunWith(RobolectricTestRunner::class)
class MPWebViewTest {
    /**
     * A main-frame GET request with a gesture, where only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test
    fun linksGoToTheHelperAndAnchorsAreScrolledTo() {
        val context = RuntimeEnvironment.getApplication()
        val webView = MPWebView(context, Robolectric.buildAttributeSet().build())
        NestedScrollView(context).addView(FrameLayout(context).apply { addView(webView) })
        val client = shadowOf(webView).webViewClient
        val clicked = mutableListOf<String>()
        // Without a link helper, ordinary links are left to the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://a.example/")))

        webView.linkHelper = object : LinkHelper() {
            // Records every URL it gets, and reports it handled only for links starting with the
            // scheme tested here.
            override fun handleClick(ctx: Context, url: String) = clicked.add(url) && url.startsWith("mcmaster")
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mcmaster://chapter/2")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://a.example/")))
        // scrollto links are handled by the client itself and never reach the helper, as the
        // recorded list shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("scrollto://10")))
        assertEquals(listOf("mcmaster://chapter/2", "https://a.example/"), clicked)

        webView.anchor = "sec2"
        // On finish, the stored anchor is passed to makeItScroll, and the view is left visible.
        client.onPageFinished(webView, "about:blank")
        assertEquals("makeItScroll('sec2');", shadowOf(webView).lastEvaluatedJavascript)
        assertEquals(WebView.VISIBLE, webView.visibility)
    }
}
