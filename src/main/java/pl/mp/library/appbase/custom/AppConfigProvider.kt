package pl.mp.library.appbase.custom

import pl.mp.library.appbase.kotlin.AppConfig

/**
 * Implemented by the application, which holds the parsed remote configuration.
 */
interface AppConfigProvider {
    fun get(): AppConfig
}
