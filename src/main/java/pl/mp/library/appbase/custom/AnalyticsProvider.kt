/*
 * Provides a default way to get the Firebase Analytics instance, shared event-name constants, and
 * a helper that left-pads ids with zeros to a fixed width.
 */
package pl.mp.library.appbase.custom

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

interface AnalyticsProvider {

    fun getFirebase(ctx: Context): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(ctx)
    }

    companion object {
        const val APP_MODULE = "app_module"

        const val BANNER_DISPLAY = "banner_display"
        const val BANNER_CLICK = "banner_click"

        fun completeWithZeros(id: Long, desiredLength: Int): String {
            return completeWithZeros(id.toString(), desiredLength)
        }

        /**
         * Prepends one zero per loop pass until the width is reached, so "42" with width 5 becomes
         * "00042". An id already at that width is returned unchanged, and a longer one throws.
         */
        fun completeWithZeros(id: String, desiredLength: Int): String {
            if (id.length <= desiredLength) {
                var result = id
                while (result.length < desiredLength) {
                    result = "0$result"
                }
                return result
            } else {
                throw NumberFormatException("Length of given id is bigger than desired length of result string")
            }
        }
    }
}
