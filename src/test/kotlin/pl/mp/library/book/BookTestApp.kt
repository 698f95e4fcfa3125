package pl.mp.library.book

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.chibatching.kotpref.Kotpref
import pl.mp.library.appbase.billing.BillingClientLifecycle
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.billing.BillingUi
import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase

const val UPDATE_URL = "https://books.example/mcm/31/update.xml"

/**
 * An application that is a BillingProvider with no billing client (nothing purchased); it counts
 * the paid-content messages shown.
 */
class BookTestApp : Application(), BillingProvider {
    var paidMessages = 0

    override val billingUi = object : BillingUi {
        override fun showPaidContentMsg(activity: AppCompatActivity) {
            paidMessages++
        }

        override fun showPurchaseFlow(activity: AppCompatActivity) {}
    }
    override val billingLifecycle: BillingClientLifecycle? = null
    override val skuSubsList = listOf(BillingProvider.TEXTBOOK_SKU)

    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
    }
}

/** The book state is static: every test starts and ends without a book. */
fun resetBookState(books: List<String> = listOf(UPDATE_URL)) {
    BookDatabase.closeBook()
    BookPref.bookCollection.clear()
    BookPref.lastBook = ""
    AppConfig.CONFIG = AppConfig(books)
}
