/*
 * A WebView subclass that turns on JavaScript, passes tapped links to an optional LinkHelper and
 * treats "scrollto" URLs as a request to scroll the enclosing NestedScrollView. The constructor
 * installs the client, so progressBar, anchor and linkHelper should be set before a page loads for
 * onPageFinished and link handling to see them. When a page finishes, the view is shown, the
 * progress bar is hidden and the anchor script runs, in that order.
 */
package pl.mp.library.appbase.custom

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.widget.NestedScrollView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import java.util.Locale
import timber.log.Timber

class MPWebView(val ctx: Context, attrs: AttributeSet) : WebView(ctx, attrs) {


	companion object {
		/**
		 * A temporary WebView is enough because the cache, form data and history cleared here are
		 * not tied to this instance; the toast confirms completion.
		 */
		fun clearCache(ctx: Context) {
			val webView = WebView(ctx)
			webView.clearCache(true)
			webView.clearFormData()
			webView.clearHistory()
			Toast.makeText(ctx, "OK", Toast.LENGTH_SHORT).show()
		}
	}

	var progressBar: View? = null
	var anchor: String? = null
	var searchQuery: String? = null
	var linkHelper: LinkHelper? = null
	private var pageLoaded = false

	init {
		setClient()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		// Back is consumed only while there is history; otherwise default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack()
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	fun setClient() {
		setDeviceSpecificSettings()
		settings.javaScriptEnabled = true

		this.webViewClient = object : WebViewClient() {

			private fun handleUrl(url: String): Boolean {
				Timber.i("URL: %s", url)
				// True only when a helper exists and handleClick returns true; false lets the
				// WebView load the URL itself.
				return linkHelper?.handleClick(ctx, url) == true
			}

			@RequiresApi(Build.VERSION_CODES.N)
			override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
				val url = request.url.toString()
				return if (url.startsWith("scrollto")) {
					val offset = url.replace("scrollto://", "").toFloat()
					Timber.d("Anchor offset $offset")
					// Requires the WebView's grandparent to be a NestedScrollView, or the cast
					// throws.
					val outer = view.parent.parent as NestedScrollView
					outer.scrollTo(0, offset.toPx.toInt())
					true
				} else {
					handleUrl(url)
				}
			}

			override fun onPageFinished(view: WebView, url: String) {
				pageLoaded = true
				visibility = View.VISIBLE
				hideProgressBar()
				loadAnchor()
			}
		}
	}

	fun loadAnchor() {
		anchor?.let {
			Timber.i("Jumping to: $it")
			// Does nothing when anchor is null; makeItScroll must be defined by the loaded page,
			// and the script result is ignored.
			evaluateJavascript("makeItScroll('$it');", null)
		}
	}

	private fun setDeviceSpecificSettings() {
		// Force dark is switched off on Xiaomi devices
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) &&
			Build.MANUFACTURER.lowercase(Locale.ROOT) == "xiaomi"
		)
			WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
	}

	private fun hideProgressBar() {
		progressBar?.let {
			it.visibility = View.GONE
		}
	}

}
