/*
 * Shows the user's saved favourites as a list grouped by book, rebuilt from the database each time
 * the fragment resumes. displayAllFavs reads all favourites from AppDb and walks
 * BookPref.bookCollection in its stored order, adding each book's favourites under a header row
 * only when the collection holds more than one book. The flat list goes to FavAdapter. Its
 * DisplayItem rows hold a BookInfo when header is true and a Fav otherwise. Tapping a favourite
 * row sends an ACTION_VIEW intent with a chapter URI and the owning book's string.
 */
package com.bribenex.mcmtextbook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.mp.library.appbase.local.AppDb
import pl.mp.library.appbase.local.Fav
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookLinkHelper
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase
import pl.mp.mcmaster.databinding.FragmentFavBinding

class FavFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_fav, container, false)

    override fun onResume() {
        super.onResume()
        // Re-reading on every resume keeps the list current after favourites change on another
        // screen.
        displayAllFavs()
    }

    private fun displayAllFavs() {
        // Binds to the view inflated in onCreateView; requireView throws if that view does not
        // exist yet.
        val binding = FragmentFavBinding.bind(requireView())
        val displayList = mutableListOf<DisplayItem>()

        // The per-book grouping below matches each Fav's type against each book's id.
        val allFavs = AppDb.getInstance(requireContext()).dao().getAllFavsByType(BookDatabase.BOOK.id)
        // With no favourites, the info text is shown and the list is emptied.
        if (allFavs.isEmpty()) {
            binding.tvInfo.visibility = View.VISIBLE
            binding.recyclerView.adapter = null
            return
        }
        binding.tvInfo.visibility = View.GONE

        // The order of book groups follows the collection's order, and a book with no matching
        // favourites adds no rows.
        BookPref.bookCollection.toList().forEach { bookString ->

            val bookInfo = BookInfo().fromString(bookString)
            val favs = allFavs.filter { it.type == bookInfo.id }
            if (favs.isEmpty()) return@forEach

            // With two books A and B that both have favourites, the rows are headerA, A's favs,
            // headerB, B's favs; with one book only its favourites appear, with no header.
            if (BookPref.bookCollection.count() > 1)
                displayList.add(DisplayItem(true, bookInfo))

            displayList.addAll(favs.map { DisplayItem(false, it) })
        }

        // A new adapter is built on every call rather than updating the old one.
        val adapter = FavAdapter(displayList)

        with(binding.recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
    }

    /**
     * header decides the type of item: a BookInfo when true, a Fav when false. onBindViewHolder
     * and onClick cast on that flag.
     */
    data class DisplayItem(var header: Boolean, val item: Any)

    class FavAdapter(private val items: List<DisplayItem>) :
        RecyclerView.Adapter<FavAdapter.ItemViewHolder>() {

        /**
         * Both row kinds share one layout and one view type, so onBindViewHolder restyles each
         * row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_book_tree, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            items[position].let { item ->
                when {
                    item.header -> {
                        val bookInfo = item.item as BookInfo
                        // A header shows the colour strip in the book's colour and hides the
                        // arrow, while keeping the arrow's space.
                        holder.view.visibility = View.VISIBLE
                        holder.arrow.visibility = View.INVISIBLE
                        holder.itemView.setBackgroundResource(R.color.app_header_bg)
                        holder.view.setBackgroundColor(bookInfo.color)
                        holder.tvTitle.text = bookInfo.title
                    }
                    else -> {
                        val fav = item.item as Fav
                        // Holders are recycled, so each branch sets the strip, arrow and background.
                        holder.view.visibility = View.INVISIBLE
                        holder.arrow.visibility = View.VISIBLE
                        holder.itemView.background = null
                        holder.tvTitle.text = fav.name
                    }
                }
            }
        }

        override fun getItemCount() = items.size

        /**
         * Declared inner so onClick can read the adapter's items.
         */
        inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
            var tvTitle: TextView = v.findViewById(R.id.text1)
            var tvSubtitle: TextView = v.findViewById(R.id.text2)
            var view: View = v.findViewById(R.id.view_color)
            var arrow: ImageView = v.findViewById(R.id.iv_arrow)

            init {
                itemView.isClickable = true
                itemView.setOnClickListener(this)
                // The subtitle is hidden for every row.
                tvSubtitle.visibility = View.GONE
            }

            override fun onClick(v: View) {
                // Header rows return early, so only favourite rows open anything.
                val chapter = items[layoutPosition].also { if (it.header) return }.item as Fav
                val chapterHref = BookLinkHelper.SCHEME + "://" + "chapter/" + chapter.id
                val intent = Intent(Intent.ACTION_VIEW)
                // Carries the string of the header BookInfo whose id equals the Fav's type. With
                // one book there are no headers, so it falls back to the first stored book string.
                intent.putExtra(
                    "name",
                    items.filter { it.header }.map { it.item as BookInfo }
                        .firstOrNull { it.id == chapter.type }?.toString()
                        ?: BookPref.bookCollection.first()
                )
                intent.data = Uri.parse(chapterHref)
                v.context.startActivity(intent)
            }
        }
    }
}
