package pl.mp.library.appbase.kotlin

import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlin.comparisons.compareBy

/**
 * Use this class to pre parse data from firebase remote settings
 * The name of the remote config key is read from the string resource "firebase_app_config_name"
 */
data class AppConfig(var books_list: List<String> = emptyList(), var banners_url: String = "", var platform: Platform? = null) {
    class Platform {
        @SerializedName("banner_change_time")
        var bannerTimeout: Int = 30
        var updates = emptyList<Update>()

        fun findUpdate(ctx: Context): Update? {

            val uList = ArrayList<Update>()

            for (item in updates)
                // Keeps only entries the device can run and whose version is not above the
                // installed versionCode.
                if (item.minApi <= Build.VERSION.SDK_INT && item.version <= getPackageInfo(ctx).versionCode)
                    uList.add(item)

            // The sort is reversed, so the highest updatePriority wins and ties go to the highest
            // version.
            uList.sortWith(compareBy<Update>({ it.updatePriority }, { it.version }).reversed())

            return if (uList.isNotEmpty()) uList.first() else null
        }
    }

    inner class Update {
        var minApi: Int = 0
        var updatePriority: Int = 0
        var version: Int = 0
    }

    companion object {
        const val RES_NAME = "firebase_app_config_name"

        /**
         * Shared configuration instance
         */
        var CONFIG = AppConfig()

        fun create(json: String): AppConfig? {
            val config = Gson().fromJson(json, AppConfig::class.java)
            val jsonPlatform = FirebaseRemoteConfig.getInstance().getString("android_config")

            // platform always comes from the "android_config" key and replaces any platform in
            // json. This is skipped when Gson returns null.
            config?.platform = Gson().fromJson(jsonPlatform, AppConfig.Platform::class.java)

            return config
        }

        fun create(books_list: List<String>, banners_url: String): AppConfig? {

            // Round-trips through JSON so this path also takes platform from remote config.
            val lJson = Gson().toJson(AppConfig(books_list, banners_url), AppConfig::class.java)

            return create(lJson)
        }

        fun getPackageInfo(ctx: Context): PackageInfo {
            return ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        }

        /**
         * Loads the configuration from firebase remote config
         * and changes books_list depending on the contentDebug flag
         * @param ctx
         * @param contentDebug  if true switch book urls between the 'test' folder and the main one
         * @return the current configuration
         */
        fun parseFirebaseRemoteConfig(ctx: Context, contentDebug: Boolean = false): AppConfig {
            // Reset first, so a missing string resource or a null parse leaves a fresh default
            // instead of the previous config.
            CONFIG = AppConfig()

            // getIdentifier returns 0 when the resource does not exist.
            val resID = ctx.resources.getIdentifier(RES_NAME, "string", ctx.packageName)
            if (resID != 0) {
                val json = FirebaseRemoteConfig.getInstance().getString(ctx.getString(resID))
                val cfg = AppConfig.create(json)
                if (cfg != null) {
                    // Applied before the assignment, so CONFIG never holds unswitched urls from
                    // this call.
                    cfg.setBooksDebug(contentDebug)
                    CONFIG = cfg
                }
            }
            return this.CONFIG
        }
    }

    public fun setBooksDebug(enable: Boolean) {
        // Toggles each url. An url containing "test/" loses every "test/", and any other url gets
        // "update.xml" turned into "test/update.xml". So "x/update.xml" becomes
        // "x/test/update.xml" and back again. Urls with neither stay unchanged, and false leaves
        // the list untouched.
        if (enable) {

            val change = ArrayList<String>(books_list.size)
            for (item in books_list) {
                val str = if (item.contains("test/")) {
                    item.replace("test/", "")
                } else {
                    item.replace("update.xml", "test/update.xml")
                }
                change.add(str)
            }
            books_list = change
        }
    }

    /**
     * Use this method to obtain urls list as string
     *
     * @return string consisting of json array urls for multiple books
     */
    val booksUrlsString: String
        get() {

            val arr = books_list.toTypedArray<String>()
            // Yields a JSON array such as ["a","b"].
            return Gson().toJson(arr, Array<String>::class.java)

        }

    /**
     * Use this method to obtain banner name
     *
     * @return last path segment of banners_url, or an empty string
     */
    val bannerName: String
        get() {
            // For "x/y/banner.png" this is "banner.png", and bannerPath is then "x/y/".
            return Uri.parse(banners_url)?.lastPathSegment ?: ""
        }

    /**
     * Use this method to obtain path to banners without file name
     *
     * @return string containing path without banner name
     */
    val bannerPath: String
        get() = banners_url.substringBefore(bannerName)

}
