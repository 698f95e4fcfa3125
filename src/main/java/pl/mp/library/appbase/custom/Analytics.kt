/*
 * Sends analytics events to Firebase. Before logging, the caller's Bundle is changed in place: the
 * item id is copied under an extra key and the item name is trimmed. It also left-pads ids with
 * zeros up to a fixed width.
 */
package pl.mp.library.appbase.custom

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

interface Analytics {
    companion object {
        const val APP_MODULE = "app_module"
        const val PARAM_ITEM_IDX = "item_idx"
        const val BANNER_CLICK = "banner_click"
        const val BANNER_DISPLAY = "banner_display"

        /**
         * Passing no bundle logs the event with no parameters.
         */
        fun log(context: Context, event: String, bundle: Bundle? = null) {
            bundle?.also {
                if (bundle.containsKey(FirebaseAnalytics.Param.ITEM_ID)) {
                    // This copies the item id under PARAM_ITEM_IDX, so each event carries the id
                    // under both keys.
                    bundle.putString(PARAM_ITEM_IDX, bundle.getString(FirebaseAnalytics.Param.ITEM_ID))
                }
                if (it.containsKey(FirebaseAnalytics.Param.ITEM_NAME)) {
                    // Trims the item name in place; a null value is read as "" first.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, bundle.getString(FirebaseAnalytics.Param.ITEM_NAME, "").trim())
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        }

        @Deprecated("Nie do raportowania")
        fun get(context: Context): FirebaseAnalytics {
            return FirebaseAnalytics.getInstance(context)
        }

        fun completeWithZeros(id: Long, desiredLength: Int): String {
            return completeWithZeros(id.toString(), desiredLength)
        }

        /**
         * Pads by prepending "0" until the length is reached. For example, ("42", 5) gives
         * "00042", and an id already at the desired length comes back as it is.
         */
        fun completeWithZeros(id: String, desiredLength: Int): String {
            if (id.length > desiredLength) {
                // An id longer than the requested width is rejected rather than cut short.
                throw NumberFormatException("Length of given id is bigger than desired length of result string")
            }
            var resultString = id
            while (resultString.length < desiredLength) {
                resultString = "0$resultString"
            }
            return resultString
        }
    }
}
