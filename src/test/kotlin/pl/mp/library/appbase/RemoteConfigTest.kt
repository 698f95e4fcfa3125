package pl.mp.library.appbase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.mp.library.appbase.kotlin.AppConfig
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun fetchGivesServedValues() {
        StubServer.start()
        val config = FirebaseRemoteConfig.getInstance()
        val task = config.fetchAndActivate()
        waitFor { task.isComplete }
        assertEquals(true, config.getBoolean("android_enable_subscription"))
        assertEquals(listOf("https://books.example/mcm/31/update.xml"), AppConfig.create(config.getString("mcm_app_config"))!!.books_list)
    }
}
