/*
 * Checks that AppConfig.parseFirebaseRemoteConfig reads the active remote config. It reads first
 * the bundled XML defaults while the stub server is down, then the values the server supplies.
 */
package pl.mp.library.appbase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.mp.library.appbase.kotlin.AppConfig
import pl.mp.mcmaster.R
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun defaultsThenServedValuesParsedIntoAppConfig() {
        val config = FirebaseRemoteConfig.getInstance()
        val defaults = config.setDefaultsAsync(R.xml.remote_config)
        waitFor { defaults.isComplete }
        val context = RuntimeEnvironment.getApplication()
        // With the server stopped the fetch fails, so only the defaults are active and
        // bannerTimeout is 30.
        StubServer.stop()
        val offline = config.fetchAndActivate()
        waitFor { offline.isComplete }
        assertEquals(false, offline.isSuccessful)
        assertEquals(30, AppConfig.parseFirebaseRemoteConfig(context).platform!!.bannerTimeout)

        StubServer.start()
        val task = config.fetchAndActivate()
        waitFor { task.isComplete }
        // A true result means the fetched values were activated over the defaults: timeout 20, one
        // book address, and the banner path and file name.
        assertEquals(true, task.result)
        val cfg = AppConfig.parseFirebaseRemoteConfig(context)
        assertEquals(20, cfg.platform!!.bannerTimeout)
        assertEquals(listOf("https://books.example/mcm/31/update.xml"), cfg.books_list)
        assertEquals("https://banners.example/mcm/", cfg.bannerPath)
        assertEquals("banners.json", cfg.bannerName)
        // a second fetch within the minimum interval changes nothing
        val again = config.fetchAndActivate()
        waitFor { again.isComplete }
        assertEquals(false, again.result)
    }
}
