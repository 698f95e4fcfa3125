/*
 * Checks how LegacyServerInfo decodes the length-prefixed binary server reply and keeps it as JSON
 * in AppData.legacyServer. It also checks how LicenseResponse and LicensesApi decide licence
 * validity. The fields helper builds replies in the layout the parser reads, so each test sets
 * only the values it cares about.
 */
package pl.mp.library.appbase

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.mp.library.appbase.auth.License
import pl.mp.library.appbase.auth.LicenseResponse
import pl.mp.library.appbase.auth.LicensesApi
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.legacy.LegacyServerInfo
import pl.mp.library.appbase.legacy.Tools
import testutil.StubServer

@RunWith(RobolectricTestRunner::class)
class LegacyAndLicenceTest {
    /**
     * Writes each value as a 4-byte big-endian length followed by its UTF-8 bytes. For example,
     * "tok" becomes 00 00 00 03 plus three bytes, seven bytes in all.
     */
    private fun fields(vararg values: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out -> values.forEach { out.writeInt(it.toByteArray().size); out.write(it.toByteArray()) } }
        return bytes.toByteArray()
    }

    @Test
    fun serverInfoParsedInFieldOrderAndStoredByModule() {
        // The expiry is in epoch seconds an hour ahead, so isLicenseValid holds.
        val validTo = TimeUnit.MILLISECONDS.toSeconds(Date().time) + 3600
        val info = LegacyServerInfo()
        info.parseServerInfo(fields("tok", "msg", "0", "7", "100", "$validTo", "0",
            "Licencja tymczasowa ważna do 01.01 do 02.02", "", "12,3,"))
        assertEquals("tok", info.token)
        assertEquals(7, info.sponsorId)
        // The parser keeps only the date range from the description. Because the third field is
        // "0", it puts 900 in front of the served specialisations.
        assertEquals("01.01 - 02.02", info.licenseDescr)
        assertEquals(",900,12,3,", info.spec)
        assertTrue(info.isLicenseValid)
        assertTrue(info.containsSpecializations(listOf(900)))

        info.module = "46"
        AppData.legacyServer.clear()
        // Stored as the app keeps it, one JSON entry per module, and found again by its module
        // value "46".
        AppData.legacyServer.add(com.google.gson.Gson().toJson(info))
        assertEquals("tok", LegacyServerInfo.get("46")!!.token)
        assertFalse(LegacyServerInfo.isDoctor)
        LegacyServerInfo.remove("46")
        assertNull(LegacyServerInfo.get())
    }

    @Test
    fun doctorSpecsSortedAndFieldsEndCleanly() {
        // With the third field "1" and expiry "0", the specialisations come back sorted without
        // 900, and the licence is already expired.
        val data = fields("t", "", "1", "0", "0", "0", "0", "", "", "12,3,")
        val info = LegacyServerInfo()
        info.parseServerInfo(data)
        assertEquals(",3,12,", info.spec)
        assertFalse(info.isLicenseValid)
        // past the last field, and on a cut field, there is nothing more to read
        assertNull(Tools.getField(data, intArrayOf(data.size)))
        // The first field, "t", fills bytes 0 to 4, so offset 5 is the second field's length, and
        // copyOf(7) keeps only two of its four bytes.
        assertNull(Tools.getField(data.copyOf(7), intArrayOf(5)))
    }

    @Test
    fun storedCodeLicenceValidOnlyWhenOkAndNotExpired() {
        AppData.codeLicense.clear()
        assertNull(LicenseResponse.get())
        AppData.codeLicense.add("""{"status":0,"expirationDate":"2999-01-01"}""")
        assertTrue(LicenseResponse.get()!!.isLicenseValid)
        // Validity needs both the OK status and an expiration date still ahead. An empty date
        // converts to 0 milliseconds.
        assertFalse(LicenseResponse(LicensesApi.RESPONSE_OK, "2000-01-01").isLicenseValid)
        assertFalse(LicenseResponse(LicensesApi.RESPONSE_EXPIRED, "2999-01-01").isLicenseValid)
        assertEquals(0L, LicenseResponse(LicensesApi.RESPONSE_OK, "").dateInMillis)
    }

    @Test
    fun licenceServerRefusesTrialAndActivation() = runBlocking {
        StubServer.start()
        val api = LicensesApi.create()
        // The stub server answers the trial with RESPONSE_NOT_FOUND, and neither the trial nor the
        // activation yields a valid licence.
        val trial = api.trial(License("demo@example.com", productId = 20953))
        assertEquals(LicensesApi.RESPONSE_NOT_FOUND, trial.status)
        assertFalse(trial.isLicenseValid)
        assertFalse(api.activate(License("demo@example.com", productId = 20953)).isLicenseValid)
    }
}
