/*
 * The layout passed as view must hold text views with the IDs title and date, because ViewHolder
 * looks both up once per row rather than on every bind. Extras for the tap are built through the
 * navigation directions, so FeedDetailsActivityArgs finds the feed under the key it reads.
 */
package pl.mp.library.feeds

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import pl.mp.library.feeds.data.FeedConfig

/**
 * Rows of a feed list in the given item layout; a tap opens the feed's details.
 */
class FeedAdapter(
    private val context: Context,
    private val list: List<Feed>,
    private val view: Int,
) : RecyclerView.Adapter<FeedAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val date: TextView = itemView.findViewById(R.id.date)
    }

    /**
     * Not attached to the parent, as RecyclerView requires for item views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(view, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feed = list[position]
        // A null title shows as empty text.
        holder.title.text = HtmlCompat.fromHtml(feed.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.date.text = feed.getRelativeDateString()
        // The listener is set again on every bind, replacing the previous feed's, so a recycled
        // row opens the feed it now shows.
        holder.itemView.setOnClickListener {
            val args = FeedFragmentDirections.actionFeedFragmentToFeedDetailsActivity(feed, FeedConfig(feed.requestPath)).arguments
            context.startActivity(Intent(context, FeedDetailsActivity::class.java).putExtras(args))
        }
    }
}
