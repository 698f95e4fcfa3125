package pl.mp.library.appbase.custom

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Decides what a tapped link does. The default opens web links outside the app.
 */
open class LinkHelper {

    /**
     * True when the link was handled here; false lets the web view load it itself.
     */
    open fun handleClick(ctx: Context, url: String): Boolean =
        url.startsWith("http") && handleDefault(ctx, url, true)

    companion object {
        fun handleDefault(ctx: Context, url: String, newTask: Boolean): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            return true
        }
    }
}
