/*
 * Rebuilds the feed from an argument Bundle, such as FeedDetailsFragment's arguments. It rejects
 * the Bundle when the key is missing or holds null. FeedDetailsFragment calls it each time its
 * feed property is read.
 */
package pl.mp.library.feeds

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * Reads the "feed" argument that FeedFragmentDirections stores.
 */
data class FeedDetailsActivityArgs(val feed: Feed) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FeedDetailsActivityArgs {
      bundle.setClassLoader(FeedDetailsActivityArgs::class.java.classLoader)
      val __feed : Feed?
      if (bundle.containsKey("feed")) {
        // The feed is read through the untyped get, which works only for parcelable or
        // serializable values. When Feed is neither, this check throws
        // UnsupportedOperationException before anything is read.
        if (Parcelable::class.java.isAssignableFrom(Feed::class.java) ||
            Serializable::class.java.isAssignableFrom(Feed::class.java)) {
          @Suppress("DEPRECATION")
          __feed = bundle.get("feed") as Feed?
        } else {
          throw UnsupportedOperationException(Feed::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__feed == null) {
          throw IllegalArgumentException("Argument \"feed\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"feed\" is missing and does not have an android:defaultValue")
      }
      return FeedDetailsActivityArgs(__feed)
    }
  }
}
