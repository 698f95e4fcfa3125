/*
 * Describes how a lifecycle-observing screen wants banners shown: a module id plus mutable
 * settings, with specialDisplay set to DEFAULT_DISPLAY or ATC_LIST.
 */
package pl.mp.library.appbase.kotlin

import androidx.lifecycle.LifecycleObserver

interface ComposeBannerDisplay : LifecycleObserver {
    val bannerConfig: BannerDisplayConf

    class BannerDisplayConf (
        val module: Int
    ) {
        var specialDisplay: Int = DEFAULT_DISPLAY
        var moduleMainScreen: Boolean = false
        var screenContext: List<Int> = listOf()

        companion object {
            const val DEFAULT_DISPLAY = 0
            const val ATC_LIST = 1
        }
    }
}
