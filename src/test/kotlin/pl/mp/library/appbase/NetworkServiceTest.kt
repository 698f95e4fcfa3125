/*
 * Checks that NetworkService downloads book databases from the stub server, unpacking both a zip
 * and a gz archive into a database file of the given name. A file counts as a database when its
 * first 15 bytes are the SQLite header text.
 */
package pl.mp.library.appbase

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.mp.library.appbase.network.NetworkService
import testutil.StubServer

@RunWith(RobolectricTestRunner::class)
class NetworkServiceTest {
    @Test
    fun downloadsZipAndGzDatabasesUnderTheirNames() {
        StubServer.start()
        val service = Robolectric.buildService(NetworkService::class.java).create().get()
        for (kind in listOf("zip", "gz")) {
            service.getDatabase("https://books.example/mcm/31/book_data_3.$kind", "db_$kind")
            val header = service.getDatabasePath("db_$kind").readBytes().copyOf(15)
            assertEquals("SQLite format 3", String(header))
        }
        // other addresses are not downloaded
        assertEquals("", service.getData("https://books.example/mcm/31/update.xml"))
    }
}
