/*
 * Builds navigation directions from the feed list screen to two destinations, each passing a feed
 * and its configuration in a Bundle. Callers get directions only through the companion factories,
 * because the action classes are private. The navigation component then reads actionId and
 * arguments. Each arguments getter stores a value as Parcelable or Serializable depending on its
 * declared type, under the keys "feed" and "config".
 */
package pl.mp.library.feeds

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import pl.mp.library.feeds.data.FeedConfig

class FeedFragmentDirections private constructor() {
  private data class ActionFeedFragmentToFeedDetails(
    val feed: Feed, val config: FeedConfig? = null
  ) : NavDirections {
    /**
     * Must match the action id in the navigation graph, or navigating with these directions fails.
     */
    override val actionId: Int get() = R.id.action_feedFragment_to_feed_details

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle get() {
      val result = Bundle()
      // The check is on the declared class Feed, not on the instance, so every call takes the same
      // branch. If Feed is neither Parcelable nor Serializable, reading arguments throws
      // UnsupportedOperationException.
      if (Parcelable::class.java.isAssignableFrom(Feed::class.java)) {
        result.putParcelable("feed", this.feed as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Feed::class.java)) {
        result.putSerializable("feed", this.feed as Serializable)
      } else {
        throw UnsupportedOperationException(Feed::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // config may be null here, and the nullable casts store a null value under "config". If
      // FeedConfig is neither Parcelable nor Serializable, the key is left out and nothing is
      // thrown.
      if (Parcelable::class.java.isAssignableFrom(FeedConfig::class.java)) {
        result.putParcelable("config", this.config as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(FeedConfig::class.java)) {
        result.putSerializable("config", this.config as Serializable?)
      }
      return result
    }
  }

  /**
   * Unlike the details action, config is required here. Either type lacking a supported form makes
   * arguments throw.
   */
  private data class ActionFeedFragmentToFeedDetailsActivity(val feed: Feed, val config: FeedConfig)
      : NavDirections {
    override val actionId: Int get() = R.id.action_feedFragment_to_feed_details_activity

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Feed::class.java)) {
        result.putParcelable("feed", this.feed as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Feed::class.java)) {
        result.putSerializable("feed", this.feed as Serializable)
      } else {
        throw UnsupportedOperationException(Feed::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(FeedConfig::class.java)) {
        result.putParcelable("config", this.config as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(FeedConfig::class.java)) {
        result.putSerializable("config", this.config as Serializable)
      } else {
        throw UnsupportedOperationException(FeedConfig::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * config defaults to null, so the details destination can be opened with only a feed.
     */
    fun actionFeedFragmentToFeedDetails(feed: Feed, config: FeedConfig? = null): NavDirections =
        ActionFeedFragmentToFeedDetails(feed, config)

    fun actionFeedFragmentToFeedDetailsActivity(feed: Feed, config: FeedConfig): NavDirections =
        ActionFeedFragmentToFeedDetailsActivity(feed, config)
  }
}
