/*
 * Exercises the banner flow against the stub server. BannersUpdate fetches the list named by
 * AppConfig.CONFIG.banners_url, reconciles it with rows already in BannersDb and stores images,
 * and DialogAd then shows a stored banner. The first test seeds the database, closes it and reads
 * it back after the update. The others check the hourly throttle held in AppData.bannerLastCheck,
 * a config without an address, and Image.properHeight.
 */
package pl.mp.library.appbase

import android.app.Dialog
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import pl.mp.library.appbase.banners.BannersUpdate
import pl.mp.library.appbase.banners.DialogAd
import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.library.appbase.kotlin.BannerApi
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.kotlin.Banner
import pl.mp.library.appbase.kotlin.BannersDb
import pl.mp.library.appbase.kotlin.Image
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class BannersTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun updateStoresCurrentBannersWithImagesThenDialogShowsOne() {
        StubServer.start()
        AppConfig.CONFIG = AppConfig(banners_url = "https://banners.example/mcm/banners.json")
        val dao = BannersDb.getInstance(context).dao()
        dao.insert(Banner().apply { id = 99; moduleId = 3 }) // no longer served: pruned
        dao.insert(Banner().apply { id = 1; displayCount = 4 })
        // Drops the cached instance so the update and the later reads each open a new one on the
        // seeded file.
        BannersDb.destroyInstance()

        BannersUpdate(context).update(true)
        // The update runs off the test thread, and the test waits only for a non-empty
        // bannerJsonDate as its sign of completion.
        waitFor { AppData.bannerJsonDate.isNotEmpty() }

        val stored = BannersDb.getInstance(context).dao()
        assertEquals(2, stored.count())
        assertNull(stored.getBanner(3)) // expired
        assertNull(stored.getBanner(99))
        assertEquals(0, stored.getBanner(1)!!.displayCount) // kept, then reset for the new week
        assertNotNull(stored.getBannerWithImage(2)!!.image!!.data)
        assertEquals(listOf(1), stored.getBanners(1).map { it.id })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DialogAd().apply { arguments = bundleOf(DialogAd.PARAM_ID to 1) }.show(activity.supportFragmentManager, "ad")
        // Runs the pending fragment transaction so the dialog exists before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ad") as DialogAd).dialog as Dialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<ImageView>(R.id.bannerView).hasOnClickListeners())
        // Advancing the main looper by two seconds runs the dialog's delayed work, and the dialog
        // is expected to be dismissed by then.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateWithinTheHourDoesNothingUnlessForced() {
        AppConfig.CONFIG = AppConfig(banners_url = "https://banners.example/mcm/banners.json")
        // A last check stamped now, in the format BannerApi reads back, puts an unforced update
        // inside the hour.
        AppData.bannerLastCheck = BannerApi.formatter.format(java.util.Date())
        BannersUpdate(context).update()
        // Gives any update that did start time to write bannerJsonDate, so the empty value shows
        // it was skipped.
        Thread.sleep(300)
        assertEquals("", AppData.bannerJsonDate)
        AppConfig.CONFIG = AppConfig()
        BannersUpdate(context).update(true) // no banners address: nothing to do
    }

    @Test
    fun imageNarrowerThan500PixelsKeepsItsHeight() {
        // Width 400 is under 500, so properHeight returns the stored height of 100 unchanged.
        assertEquals(100, Image(1, null, 400, 100, mutableListOf(), Image.STATIC, java.util.Date(), java.util.Date()).properHeight)
    }
}
