/*
 * Follows app start-up under Robolectric. The splash activity fetches configuration from the stub
 * server, stores the platform settings, the book list and the banners, then starts the menu, which
 * downloads the book and shows a banner dialog. The second test holds the configuration fetch on a
 * local socket while the splash is stopped, to check that the splash does not move on while it is
 * away and finishes once it is shown again.
 */
package com.bribenex.mcmtextbook

import java.net.InetAddress
import java.net.ServerSocket
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.kotlin.BannerApi
import pl.mp.library.appbase.kotlin.BannersDb
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.room.BookDatabase
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashFetchesConfigThenMenuDownloadsTheBook() {
        StubServer.start()
        AppData.clear() // the preferences and the banner database outlive each test's application
        BannersDb.destroyInstance()
        BookDatabase.closeBook()
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The splash records the first run time as soon as it is set up, before the fetch
        // completes.
        assertTrue(AppData.firstTimeRun > 0)
        waitFor { splash.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, next.component!!.className)
        assertEquals(20, AppConfig.CONFIG.platform!!.bannerTimeout) // served, not the default 30
        assertEquals(listOf("https://books.example/mcm/31/update.xml"), AppConfig.CONFIG.books_list)
        waitFor { AppData.bannerJsonDate.isNotEmpty() }
        // Once the banner date is stored, the two banners served by the stub are in the banner
        // database.
        assertEquals(2, BannersDb.getInstance(app).dao().count())

        val menu = Robolectric.buildActivity(MenuActivity::class.java, next).setup().get()
        waitFor { BookInfo.checkIfBookWasDownloaded(AppFlavour.book.id) }
        assertTrue(menu.supportFragmentManager.findFragmentByTag("dialog_ad") != null)
    }

    @Test
    fun splashLeftDuringTheFetchGoesOnWhenShownAgain() {
        AppData.bannerLastCheck = BannerApi.formatter.format(Date()) // no banner download after the splash
        StubServer.stop()
        // This socket accepts the fetch's connection but never answers. Its 20-second timeout
        // makes accept throw rather than hang if no connection arrives. Closing the accepted
        // socket is what ends the fetch.
        val controller = ServerSocket(443, 50, InetAddress.getByName("127.0.0.1")).use { silent ->
            silent.soTimeout = 20_000
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
            silent.accept().close() // the fetch ends only now, while the splash is away
            controller
        }
        // The sleep and the looper idle give the ended fetch time to report back while the
        // activity is stopped, and the activity must not finish then.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertFalse(controller.get().isFinishing)
        StubServer.start()
        // With the server running again, restarting and resuming lets the splash carry on and
        // finish.
        controller.restart().resume()
        waitFor { controller.get().isFinishing }
    }
}
