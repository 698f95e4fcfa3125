/*
 * Unit-tests two AppConfig helpers under Robolectric: moving book URLs between their normal and
 * test folders, and picking the update that applies to the running app. Platform objects are built
 * with Gson from JSON strings, so fields missing from the JSON show their defaults.
 */
package pl.mp.library.appbase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.mp.library.appbase.kotlin.AppConfig

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    @Test
    fun booksDebugTogglesTestFolder() {
        val config = AppConfig(listOf("https://b.example/x/update.xml", "https://b.example/y/test/update.xml", "https://b.example/z.json"))
        // With false the normal path stays as it is. With true each update.xml URL toggles: a URL
        // without the test folder gains it, a URL with it loses it, and the json URL is unchanged.
        // booksUrlsString is the same list as a JSON array.
        config.setBooksDebug(false)
        assertEquals("https://b.example/x/update.xml", config.books_list[0])
        config.setBooksDebug(true)
        assertEquals(listOf("https://b.example/x/test/update.xml", "https://b.example/y/update.xml", "https://b.example/z.json"), config.books_list)
        assertEquals("[\"https://b.example/x/test/update.xml\",\"https://b.example/y/update.xml\",\"https://b.example/z.json\"]", config.booksUrlsString)
    }

    @Test
    fun findUpdatePicksHighestPriorityTheDeviceCanRun() {
        val context = RuntimeEnvironment.getApplication()
        val version = AppConfig.getPackageInfo(context).versionCode
        // The entries carry priorities 5, 3, 1 and 0, where the 0 entry also needs API 99 and the
        // 1 entry names version + 1; the expected result is the entry with the highest priority,
        // 5.
        val json = """{"banner_change_time":5,"updates":[
            {"minApi":1,"updatePriority":5,"version":$version},
            {"minApi":1,"updatePriority":3,"version":$version},
            {"minApi":1,"updatePriority":1,"version":${version + 1}},
            {"minApi":99,"updatePriority":0,"version":$version}]}"""
        val platform = com.google.gson.Gson().fromJson(json, AppConfig.Platform::class.java)
        assertEquals(5, platform.findUpdate(context)!!.updatePriority)
        val noUpdates = com.google.gson.Gson().fromJson("{}", AppConfig.Platform::class.java)
        // Without banner_change_time, bannerTimeout falls back to 30, and both a missing and an
        // empty updates list give no update.
        assertEquals(30, noUpdates.bannerTimeout)
        assertNull(noUpdates.findUpdate(context))
        assertNull(com.google.gson.Gson().fromJson("{\"updates\":[]}", AppConfig.Platform::class.java).findUpdate(context))
    }
}
