/*
 * Loads the page whose id or name is given in its arguments, from the book database, in a
 * coroutine tied to the view. It publishes the loaded Struct to the activity-scoped
 * PageInfoViewModel, where BookActivity takes the toolbar title from it, and renders its HTML in
 * the web view.
 */
package pl.mp.library.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.mp.library.appbase.custom.MPWebView
import pl.mp.library.book.data.PageInfoViewModel
import pl.mp.library.book.data.showBookPageContent
import pl.mp.library.book.room.BookDatabase

/**
 * Shows one chapter of the book database.
 */
class PageFragment : Fragment() {

    /**
     * activityViewModels scopes this model to the hosting activity, so the value set below
     * outlives this fragment's view.
     */
    private val pageInfoViewModel: PageInfoViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_book_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = PageFragmentArgs.fromBundle(requireArguments())
        // The query is cancelled if the view is destroyed before it returns. When no page matches,
        // both the model and the web view are left untouched.
        viewLifecycleOwner.lifecycleScope.launch {
            val page = BookDatabase.getInstance(requireContext()).dao()
                .getPage(args.pageId, args.pageName) ?: return@launch
            pageInfoViewModel.pageLiveData.value = page
            // A page with null content shows an empty document.
            view.findViewById<MPWebView>(R.id.webview).showBookPageContent(page.content ?: "")
        }
    }
}
