package pl.mp.library.book

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.custom.BaseActivity
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.PageInfoViewModel
import pl.mp.library.book.databinding.ActivityBookBinding
import pl.mp.library.book.room.BookDatabase
import pl.mp.library.book.room.Struct

/**
 * Opened by SCHEME://chapter/<id>, with the book's BookInfo JSON in the extra "name".
 */
class BookActivity : BaseActivity() {

    lateinit var binding: ActivityBookBinding

    private val pageInfoViewModel: PageInfoViewModel by ViewModelLazy(
        PageInfoViewModel::class,
        BookActivityStoreProvider(this),
        BookActivityFactoryProvider(this),
        BookActivityExtrasProvider(null, this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBookBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        pageInfoViewModel.pageLiveData.observe(this, BookActivityObserver { page ->
            if (page is Struct) title = page.title
        })
        // Without the extra the last opened book is used
        intent.getStringExtra("name")?.let { BookDatabase.setBook(BookInfo().fromString(it)) }
        if (savedInstanceState == null) {
            intent.data?.lastPathSegment?.toIntOrNull()?.let { openPage(it) }
        }
    }

    fun openPage(pageId: Int, pageName: String? = null) {
        if (!mayRead(pageId)) {
            (application as BillingProvider).billingUi.showPaidContentMsg(this)
            return
        }
        val args = PageFragmentArgs(pageId, pageName).toBundle()
        show(PageFragment().apply { arguments = args })
        lifecycleScope.launch { updatePageChrome(args) }
    }

    fun openImage(imageName: String) {
        show(ImageFragment().apply { arguments = ImageFragmentArgs(imageName).toBundle() })
    }

    private fun show(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        // The first page is the bottom of the back stack
        if (supportFragmentManager.findFragmentById(R.id.container) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Free when the book has no restrictions or the chapter is one of its free chapters; else
     * readable during the book's trial or when the user is eligible.
     */
    private fun mayRead(pageId: Int): Boolean {
        val book = BookInfo.Book.find(BookDatabase.BOOK.id)
        val restrictions = book.config.restrictions
        return BillingProvider.RESTRICTION_TYPE_NONE in restrictions ||
                pageId.toString() in book.config.freeChapters ||
                (BillingProvider.RESTRICTION_TYPE_APP_TRIAL in restrictions && !BookInfo.isTrialEnded(book.id)) ||
                (application as BillingProvider).userEligible(book.id.toString())
    }
}
