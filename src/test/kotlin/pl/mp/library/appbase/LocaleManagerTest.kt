/*
 * Checks how LocaleManager picks the app language from three sources: the set passed to init, the
 * device locale set through @Config qualifiers, and a choice saved under LANGUAGE_KEY in the
 * default shared preferences. It also checks how setLocaleContext applies the result.
 */
package pl.mp.library.appbase

import androidx.preference.PreferenceManager
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "pl-rPL")
    fun detectsSupportedSystemLanguageAndWrapsContexts() {
        LocaleManager.init(setOf("en", "pl"), "en")
        // With no saved choice, the Polish device language is supported, so it is returned and
        // saved for later calls.
        assertEquals("pl", LocaleManager.getLanguage(context))
        assertEquals("pl", PreferenceManager.getDefaultSharedPreferences(context).getString(LocaleManager.LANGUAGE_KEY, null))
        assertTrue(LocaleManager.checkLanguage(context, "PL"))
        assertEquals("pl", LocaleManager.setLocaleContext(context).resources.configuration.locales[0].language)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun savedChoiceWinsUnlessNoLongerSupported() {
        LocaleManager.init(setOf("en", "es"), "en")
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // commit writes synchronously, so getLanguage sees the new value at once.
        prefs.edit().putString(LocaleManager.LANGUAGE_KEY, "es").commit()
        assertEquals("es", LocaleManager.getLanguage(context))

        prefs.edit().putString(LocaleManager.LANGUAGE_KEY, "ru").commit()
        // an unsupported choice is dropped; German is not supported, so nothing is applied
        assertEquals("", LocaleManager.getLanguage(context))
        // With nothing to apply, the wrapped context keeps the default locale.
        assertEquals(Locale.getDefault(), LocaleManager.setLocaleContext(context).resources.configuration.locales[0])
    }
}
