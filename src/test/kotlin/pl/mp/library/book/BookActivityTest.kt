/*
 * Opens BookActivity through a chapter link and checks the pages it shows for the book the stub
 * server supplies. Each test starts from a reset state with one configured book, which setUp
 * installs through BookTask. launch depends on that book, because it names the first entry of
 * BookPref.bookCollection. The fixture helpers read the HTML last loaded into the shown WebView
 * and send taps through its LinkHelper, so the waits poll that HTML.
 */
package pl.mp.library.book

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookLinkHelper
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.network.BookTask
import pl.mp.library.book.network.BookWorker
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class BookActivityTest {

    @Before
    fun setUp() {
        StubServer.start()
        resetBookState()
        // An unforced run that installs the configured book so launch can name it.
        BookTask(RuntimeEnvironment.getApplication(), BookWorker.ALL_BOOKS).start(false)
    }

    @After
    fun tearDown() = resetBookState(emptyList())

    /** Opens the chapter link the favourites list builds. */
    private fun launch(): BookActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(BookLinkHelper.SCHEME + "://chapter/2"))
            .putExtra("name", BookPref.bookCollection.first())
        // Resolving the intent first proves the manifest routes this link to BookActivity, not
        // merely that the activity can be built.
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
        assertEquals(BookActivity::class.java.name, resolved!!.activityInfo.name)
        return Robolectric.buildActivity(BookActivity::class.java, intent).setup().get()
    }

    @Test
    fun chapterLinkShowsChapterAnotherChapterAndImages() {
        val activity = launch()
        waitFor { activity.shownHtml().contains("Heart failure is a syndrome") }
        assertEquals("Heart failure", activity.title)
        waitFor { activity.binding.bottomNavigation.visibility == View.VISIBLE }

        assertTrue(activity.click("mcmaster://chapter/3"))
        waitFor { activity.shownHtml().contains("persistently raised") }
        assertEquals("Hypertension", activity.title)

        activity.click("mcmaster://image/img1")
        waitFor { activity.shownHtml().contains("enlarged heart") }
        val view = activity.shownView()!!
        // The image page holds a pager with two images and shows its page indicator.
        assertEquals(2, view.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.indicator).visibility)
        assertEquals("Figure 1. Chest X-ray", activity.title)
    }

    @Test
    fun chapterAfterTrialShowsPaidMessage() {
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(pl.mp.mcmaster.R.xml.remote_config) // subscriptions on
        waitFor { defaults.isComplete }
        // A first run 1 ms after the epoch puts the trial long in the past.
        BookInfo.save(BookInfo.get(31).apply { bookFirstRun = 1L })
        val activity = launch()
        // Runs pending main-thread work so the paid dialog gets added, with no content page shown
        // behind it.
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("paid_dialog"))
        assertNull(activity.shownView())
    }
}
