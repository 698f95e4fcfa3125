/*
 * Keeps the app's chosen UI language in default shared preferences under a single key, checked
 * against a supported set that init supplies. getLanguage returns the saved value, dropping it if
 * it is not supported, or else derives one from the system locale and saves it. setLocaleContext
 * applies that language to a context, and setNewLocale saves a new choice and restarts the process
 * so it takes effect. init should run first: while the set is null, every saved value is removed
 * and no system match is found.
 */
package pl.mp.library.appbase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.core.os.LocaleListCompat
import androidx.preference.PreferenceManager
import java.util.Locale
import timber.log.Timber

object LocaleManager {
    const val LANGUAGE_KEY = "changeLocale"
    const val LANGUAGE_ENGLISH = "en"
    const val LANGUAGE_UKRAINIAN = "ua"
    const val LANGUAGE_POLISH = "pl"
    const val LANGUAGE_SPANISH = "es"
    const val LANGUAGE_RUSSIAN = "ru"

    /**
     * Null until init runs.
     */
    var SUPPORTED_LANGUAGES: Set<String>? = null
    var DEFAULT_LANG = ""

    fun init(langs: Set<String>?, defaultLang: String) {
        SUPPORTED_LANGUAGES = langs
        DEFAULT_LANG = defaultLang
    }

    fun getLanguage(ctx: Context): String {
        var lang = getSavedLang(ctx)
        if (lang.isEmpty()) {
            var locale: Locale? = LocaleListCompat.getDefault()[0]
            if (locale == null) locale = Locale.getDefault()
            // For example, a system locale "pl_PL" becomes "pl_pl", which starts with "pl", and
            // "uk_UA" becomes "uk_ua", which ends with "ua".
            val lowercaseLang = locale.toString().lowercase(Locale.ROOT)
            // First supported language that the system locale starts or ends with
            lang = SUPPORTED_LANGUAGES?.find { langSupported -> lowercaseLang.startsWith(langSupported) || lowercaseLang.endsWith(langSupported) } ?: ""
            // An empty result is saved as well, and an empty saved value reads back as empty, so
            // detection runs again on the next call.
            saveAppLocale(ctx, lang)
        }
        return lang
    }

    private fun getSavedLang(ctx: Context): String {
        var lang = PreferenceManager.getDefaultSharedPreferences(ctx).getString(LANGUAGE_KEY, "") ?: ""
        // A saved value that is no longer in the current set is deleted with a synchronous commit,
        // so the next call falls back to system detection.
        if (lang.isNotEmpty() && lang !in (SUPPORTED_LANGUAGES ?: emptySet())) {
            Timber.i("Removing lang")
            lang = ""
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(LANGUAGE_KEY).commit()
        }
        return lang
    }

    private fun saveAppLocale(ctx: Context, lang: String) {
        Timber.d("Saving lang: $lang")
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(LANGUAGE_KEY, lang).commit()
    }

    fun setLocaleContext(ctx: Context): Context {
        val language = getLanguage(ctx)
        // If no language can be resolved, the caller's context is returned unchanged.
        if (language.isEmpty()) {
            return ctx
        }
        val res = ctx.resources
        val conf = res.configuration

        val newLocale = Locale(language)
        // This also changes the process-wide default locale, not only the returned context.
        Locale.setDefault(newLocale)
        conf.setLocale(newLocale)
        conf.setLayoutDirection(newLocale)

        return ctx.createConfigurationContext(conf)
    }

    fun setNewLocale(activity: Activity, language: String) {
        // commit writes synchronously, so the new value is stored before the process exits below.
        saveAppLocale(activity, language)

        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        if (intent != null) {
            val mainIntent = Intent.makeRestartActivityTask(intent.component)
            setLocaleContext(activity).startActivity(mainIntent)

            // Killing the process makes the restarted task read the saved language again. If there
            // is no launch intent, the value is saved but nothing restarts.
            Runtime.getRuntime().exit(0)
        }
    }

    fun checkLanguage(ctx: Context, lang: String): Boolean {
        // Case-insensitive prefix test. A saved "pl" matches "pl" or "p", and an empty lang always
        // matches. It may also save a detected language as a side effect.
        return getLanguage(ctx).lowercase(Locale.ROOT).startsWith(lang.lowercase(Locale.ROOT))
    }
}
