package pl.mp.library.feeds.data

import java.io.Serializable

/**
 * The feed to show: its path relative to the feed base URL, e.g. "news/mcmtextbook".
 */
data class FeedConfig(val url: String) : Serializable
