/*
 * Holds one module's licence and session data, read from a server response or restored from Gson
 * JSON strings kept in AppData.legacyServer. parseServerInfo fills the fields in one fixed order,
 * sharing one offset holder across calls to Tools.getField. spec is stored comma-wrapped, so
 * containsSpecializations can test for a code with a plain substring search. The companion object
 * decodes the stored JSON entries again on every call to look up, list or remove entries by
 * module, or to check whether any entry is a doctor.
 */
package pl.mp.library.appbase.legacy

import com.google.gson.Gson
import java.io.Serializable
import java.util.Date
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.kotlin.BannerApi

class LegacyServerInfo : Serializable {
    var token = ""
    var licenceMsg = ""
    var login = ""
    var isDoctor = false
    var sponsorId = 0
    var tokenValid = ""
    var licenceValid = ""
    var cumulativeLicenceValid = ""
    var licenseDescr = ""
    var licenceSponsors = ""
    var spec = ""
    var module = ""

    fun isDoctorInt(): Int {
        return if (isDoctor) 1 else 0
    }

    fun containsSpecializations(specList: List<Int>): Boolean {
        for (spec in specList) {
            // Searching for the comma-wrapped form stops partial matches, e.g. code 2 in ",3,12,"
            // gives ",2,", which is not found.
            if (this.spec.contains(",$spec,")) {
                return true
            }
        }
        return false
    }

    // Fields are read in a fixed order from the server response
    fun parseServerInfo(data: ByteArray) {
        // This one-element array is passed to every getField call, so all reads share one position
        // holder.
        val offset = intArrayOf(0)
        token = String(Tools.getField(data, offset)!!, Charsets.UTF_8)
        licenceMsg = String(Tools.getField(data, offset)!!, Charsets.UTF_8)
        isDoctor = String(Tools.getField(data, offset)!!, Charsets.UTF_8) == "1"
        // A field that is not a valid integer makes toInt throw.
        sponsorId = String(Tools.getField(data, offset)!!, Charsets.UTF_8).toInt()
        tokenValid = String(Tools.getField(data, offset)!!, Charsets.UTF_8)
        licenceValid = String(Tools.getField(data, offset)!!, Charsets.UTF_8)
        cumulativeLicenceValid = String(Tools.getField(data, offset)!!, Charsets.UTF_8)
        // Two fixed phrases are removed and then every "do" is replaced with "-".
        licenseDescr = String(Tools.getField(data, offset)!!, Charsets.UTF_8).replace("od daty aktywacji tj ", "").replace("Licencja tymczasowa ważna do ", "").replace("do", "-")
        licenceSponsors = String(Tools.getField(data, offset)!!, Charsets.UTF_8)
        spec = prepareSpecString(String(Tools.getField(data, offset)!!, Charsets.UTF_8), isDoctor)
    }

    val licenseExpirationTime: Long
        get() = licenceValid.toLong() * 1000
    val isLicenseValid: Boolean
        get() = Date().before(Date(licenseExpirationTime))

    // Non-doctors always get the 900 specialization prepended; doctors get a sorted, comma-wrapped list
    private fun prepareSpecString(spec: String, isDoctor: Boolean): String {
        if (spec.isEmpty()) {
            if (!isDoctor) return ",900,"
            return ",0,"
        }
        if (!isDoctor) return ",900,$spec"
        // Empty pieces are dropped before sorting, e.g. "12,3,," becomes ",3,12,".
        return ",${spec.split(",").filter { it.isNotEmpty() }.map { it.toInt() }.sorted().joinToString(",")},"
    }

    override fun toString(): String {
        return "" +
                "token: $token\n" +
                "msg: $licenceMsg\n" +
                "login: $login\n" +
                "doctor: $isDoctor\n" +
                "sponsor: $sponsorId\n" +
                "token valid: ${BannerApi.formatter.format(getProperDate(tokenValid))}\n" +
                "license valid: ${BannerApi.formatter.format(getProperDate(licenceValid))}\n" +
                "cumulative license valid: ${BannerApi.formatter.format(getProperDate(cumulativeLicenceValid))}\n" +
                "license descr: $licenseDescr\n" +
                "license sponsors: $licenceSponsors\n" +
                "specs: $spec\n"
    }
    companion object {
        fun remove(module: String) {
            // When several entries share the module, only the last match is removed; no match
            // gives "" and nothing is removed.
            val toBeRemoved = AppData.legacyServer.lastOrNull { Gson().fromJson(it, LegacyServerInfo::class.java).module == module } ?: ""
            if (toBeRemoved.isNotEmpty()) {
                AppData.legacyServer.remove(toBeRemoved)
            }
        }

        fun get(module: String): LegacyServerInfo? {
            return AppData.legacyServer
                    .map { Gson().fromJson(it, LegacyServerInfo::class.java) }
                    .firstOrNull { it.module == module }
        }

        fun get(): LegacyServerInfo? {
            // Returns the first stored entry, whatever its module, or null if none are stored.
            val json = AppData.legacyServer.firstOrNull() ?: return null
            return Gson().fromJson(json, LegacyServerInfo::class.java)
        }

        fun getAll(): List<LegacyServerInfo> {
            return AppData.legacyServer.map { Gson().fromJson(it, LegacyServerInfo::class.java) }.toList()
        }

        val isDoctor: Boolean
            get() = AppData.legacyServer.map { Gson().fromJson(it, LegacyServerInfo::class.java) }.any { it.isDoctor }

        fun getProperDate(zaworaDate: String): Date {
            // An empty value maps to the epoch (Date(0)) instead of failing to parse; any other
            // value is read as seconds.
            if (zaworaDate.isEmpty()) return Date(0)
            return Date(zaworaDate.toLong() * 1000L)
        }
    }
}
