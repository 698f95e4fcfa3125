/*
 * Runs small library helpers on fixed input, one area per test, with no shared state beyond the
 * application context. The areas are full-text ranking, string encryption, and search suggestion
 * binding. They also cover billing durations and store links, BaseElement titles and order, view
 * extensions, analytics bundle clean-up and zero padding, and the worker's input data and
 * parcelable details.
 */
package pl.mp.library.appbase

import android.app.SearchManager
import android.database.MatrixCursor
import android.os.Bundle
import android.os.Parcel
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.mp.library.appbase.billing.BillingClientLifecycle
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.billing.BillingUi
import pl.mp.library.appbase.custom.Analytics
import pl.mp.library.appbase.custom.AnalyticsProvider
import pl.mp.library.appbase.custom.CryptUtils
import pl.mp.library.appbase.custom.setTextIfExists
import pl.mp.library.appbase.custom.toggleGroup
import pl.mp.library.appbase.db.RankFts
import pl.mp.library.appbase.db.SimpleSuggestionsAdapter
import pl.mp.library.appbase.kotlin.Highlighted
import pl.mp.library.appbase.model.BaseElement
import pl.mp.library.appbase.network.MpWorker
import pl.mp.library.book.room.Anchor

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun ftsRanking() {
        // 1 phrase, 2 columns, 10 rows; column 0: 4 rows, 8 tokens; phrase hits in column 0: 3 (2 rows)
        val matchinfo = arrayOf(1, 2, 10, 4, 4, 8, 8, 3, 3, 2, 0, 0, 0)
        // Okapi BM25 for column 0 with k1 = 1.2 and b = 0.75. The idf is log((10 - 2 + 0.5) / (2 +
        // 0.5)) for 10 rows with 2 matching. It is multiplied by 3 hits times 2.2, divided by 3 +
        // 1.2 * (0.25 + 0.75 * 2).
        assertEquals(Math.log(8.5 / 2.5) * (3 * 2.2) / (3 + 1.2 * (0.25 + 0.75 * 2)), RankFts.okapi25(matchinfo, 0), 1e-9)
        assertEquals(0.0, RankFts.okapi25(matchinfo, 1), 1e-9)
        // phrase data from index 2, three values per column; a zero second value is skipped
        assertEquals(3.0 / 4 + 1.0 / 2, RankFts.rankFts3(arrayOf(1, 3, 3, 4, 0, 5, 0, 0, 1, 2, 0)), 1e-9)
    }

    @Test
    fun cryptRoundTrip() {
        val crypt = CryptUtils("MDEyMzQ1Njc4OWFiY2RlZg==", "ZmVkY2JhOTg3NjU0MzIxMA==")
        // The same text encrypts to the same result each time, and the non-ASCII letters must
        // survive the round trip.
        val secret = crypt.encryptString("zażółć 42")
        assertNotEquals("zażółć 42", secret)
        assertEquals(secret, crypt.encryptString("zażółć 42"))
        assertEquals("zażółć 42", crypt.decryptString(secret))
    }

    @Test
    fun suggestionsBindHtml() {
        val cursor = MatrixCursor(arrayOf("_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2))
        // Text 1 carries HTML tags, and the adapter is expected to show it as rendered text
        // without them.
        cursor.addRow(arrayOf(1, "<b>Heart</b> failure", "Chapter 2"))
        val adapter = SimpleSuggestionsAdapter(context, cursor)
        val view = adapter.getView(0, null, FrameLayout(context))
        assertEquals("Heart failure", view.findViewById<TextView>(android.R.id.text1).text.toString())
        assertEquals("Chapter 2", view.findViewById<TextView>(android.R.id.text2).text.toString())
    }

    @Test
    fun billingHelpers() {
        assertEquals(12, BillingProvider.getMonthsFromDuration("P1Y"))
        assertEquals(18, BillingProvider.getMonthsFromDuration("P1Y6M"))
        // Only years and months count: P1Y6M is 12 + 6 = 18, and a week-only P1W gives 0.
        assertEquals(0, BillingProvider.getMonthsFromDuration("P1W"))
        // The only subscription is the textbook SKU. billingUi throws, so the check passes only if
        // userEligible never reads it.
        val provider = object : BillingProvider {
            override val billingUi: BillingUi get() = throw UnsupportedOperationException()
            override val billingLifecycle: BillingClientLifecycle? = null
            override val skuSubsList = listOf(BillingProvider.TEXTBOOK_SKU)
        }
        assertFalse(provider.userEligible(BillingProvider.MCM_CODE))
        assertEquals(BillingProvider.TEXTBOOK_SKU, BillingProvider.SKU_MAPPING[BillingProvider.MCM_SAE_CODE])
        // The store link carries the SKU and the app's own package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=s&package=${context.packageName}",
            BillingProvider.getStoreIntent(context, "s").data.toString())
    }

    @Test
    fun baseElementTitlesAndOrder() {
        // For title "12.3 Intro" with index "12.3", the index is cut from the title, and tags are
        // stripped from the second text.
        val element = BaseElement(1, "B27 <i>x</i>", "12.3 Intro", 2, "12.3")
        assertEquals("Intro", element.titleWithoutIndex)
        assertEquals(0, element.orderNum)
        assertEquals("B27 x", element.getSecondText())
        // Sorting compares the leading numbers, so 20 comes before 100, although plain string
        // order would put "100 Z" first.
        val sorted = listOf(BaseElement(2, "a", "100 Z"), BaseElement(3, "b", "20 Y")).sorted()
        assertEquals(listOf("20 Y", "100 Z"), sorted.map { it.title })
    }

    @Test
    fun viewExtensionsAndListHelpers() {
        val themed = android.view.ContextThemeWrapper(context, pl.mp.mcmaster.R.style.AppTheme)
        val group = ChipGroup(themed)
        val chips = List(3) { Chip(themed).apply { isCheckable = true; group.addView(this) } }
        chips[2].isEnabled = false
        chips[0].isChecked = true
        // Starting from checked, unchecked and disabled chips, one toggle checks every enabled
        // chip and skips the disabled one. The next toggle clears them all.
        group.toggleGroup()
        assertEquals(listOf(true, true, false), chips.map { it.isChecked })
        group.toggleGroup()
        assertEquals(listOf(false, false, false), chips.map { it.isChecked })

        val text = TextView(context)
        text.setTextIfExists("a")
        assertEquals(android.view.View.VISIBLE, text.visibility)
        // An empty string hides the view instead of showing blank text.
        text.setTextIfExists("")
        assertEquals(android.view.View.GONE, text.visibility)

        // A fourth argument of 2 gives four spaces of margin, and null gives none. stripeName
        // prefers altName when it is set.
        assertEquals("    ", Anchor(1, "a", 1, 2, 0).margin)
        assertEquals("", Anchor(1, "a", 1, null, 0).margin)
        assertEquals("name", Highlighted(name = "name", altName = null).stripeName)
        assertEquals("alt", Highlighted(name = "name", altName = "alt").stripeName)
    }

    @Test
    fun analyticsBundleAndPadding() {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, "7")
            putString(FirebaseAnalytics.Param.ITEM_NAME, " name ")
        }
        // log edits the bundle it is given: the item id is copied under PARAM_ITEM_IDX and the
        // item name is trimmed.
        Analytics.log(context, "view_item", bundle)
        assertEquals("7", bundle.getString(Analytics.PARAM_ITEM_IDX))
        assertEquals("name", bundle.getString(FirebaseAnalytics.Param.ITEM_NAME))
        assertEquals("00042", Analytics.completeWithZeros(42L, 5))
        assertEquals("12345", Analytics.completeWithZeros("12345", 5))
        assertEquals("0007", AnalyticsProvider.completeWithZeros(7L, 4))
        // The AnalyticsProvider string overload is expected to throw NumberFormatException for
        // "12345" at width 4.
        assertThrows(NumberFormatException::class.java) { AnalyticsProvider.completeWithZeros("12345", 4) }
    }

    @Test
    fun workerInputAndParcelableDetails() {
        assertEquals(listOf("u", "n"), MpWorker.buildInputData(arrayOf("u", "n")).getStringArray(MpWorker.KEY_INPUT_DATA)!!.toList())
        val details = MpWorker.MpWorkDetails(true, "https://books.example/b.zip", "b31")
        val parcel = Parcel.obtain()
        parcel.writeParcelable(details, 0)
        // Rewinds the parcel so the read starts at the written object. recycle then returns it to
        // the pool.
        parcel.setDataPosition(0)
        assertEquals(details, parcel.readParcelable<MpWorker.MpWorkDetails>(MpWorker.MpWorkDetails::class.java.classLoader))
        parcel.recycle()
    }
}
