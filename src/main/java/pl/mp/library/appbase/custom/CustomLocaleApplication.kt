/*
 * Applies the locale from LocaleManager to the application context when it is attached. On each
 * configuration change it reloads Firebase Remote Config values through AppConfig, using a context
 * set to that locale.
 */
package pl.mp.library.appbase.custom

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import pl.mp.library.appbase.LocaleManager
import pl.mp.library.appbase.kotlin.AppConfig

open class CustomLocaleApplication : Application() {

	override fun attachBaseContext(base: Context) {
		val context = LocaleManager.setLocaleContext(base)
		super.attachBaseContext(context)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Values are parsed again with the locale context, so any locale-dependent values come
		// back in the selected language.
		AppConfig.parseFirebaseRemoteConfig(LocaleManager.setLocaleContext(this))
	}
}
