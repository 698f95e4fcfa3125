/*
 * Persists app-wide settings as Kotpref-delegated properties, so each read or assignment goes to
 * shared preferences.
 */
package pl.mp.library.appbase.kotlin

import com.chibatching.kotpref.KotprefModel
import java.util.TreeSet

object AppData : KotprefModel() {
    /**
     * True makes each assignment commit synchronously rather than apply in the background.
     */
    override val commitAllPropertiesByDefault: Boolean
        get() = true
    var hardwareNo by stringPref(default = "")
    /**
     * Declared val, so callers change the set's contents instead of reassigning it.
     */
    val legacyServer by stringSetPref(TreeSet())
    var serverLastCheck by longPref( default = 0 )
    val codeLicense by stringSetPref(TreeSet())
    var cookie by stringPref( default = "" )
    var bannerDisplayLimitResetPeriod by intPref( default = 0 )
    var bannerJsonDate by stringPref()
    var bannerLastCheck by stringPref( default = "2020-01-01T12:00:00Z")
    var lastAppVersion by intPref( default = 1 )
    var firstTimeRun by longPref( default = 0)
    var showDebug by booleanPref( default = false )
    var crashlyticsId by stringPref( default = "")
}
