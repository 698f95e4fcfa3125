// Stand-in for Firebase Remote Config, which no registry serves: defaults from an XML resource,
// values fetched as a JSON object of strings from the stand-in server (stubs/server.py), activate,
// get*, and update listeners. Only the members the app calls.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {
    private val context: Context = app.applicationContext
    private val executor = Executors.newSingleThreadExecutor()
    private val listeners = CopyOnWriteArrayList<ConfigUpdateListener>()

    @Volatile private var settings = FirebaseRemoteConfigSettings.Builder().build()
    @Volatile private var defaults = mapOf<String, String>()
    @Volatile private var fetched: Map<String, String>? = null
    @Volatile private var active = mapOf<String, String>()
    @Volatile private var lastFetch = 0L

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> =
        Tasks.call(executor) { this.settings = settings; null }

    /**
     * Reads a defaults resource: <defaultsMap><entry><key/><value/></entry>...</defaultsMap>.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> = Tasks.call(executor) {
        val map = mutableMapOf<String, String>()
        val parser = context.resources.getXml(resourceId)
        var tag = ""
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") map[key] = parser.text
                XmlPullParser.END_TAG -> tag = ""
            }
        }
        defaults = map
        null
    }

    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        listeners.add(listener)
        return ConfigUpdateListenerRegistration { listeners.remove(listener) }
    }

    /**
     * Fetches unless the last fetch is younger than the minimum interval; listeners hear of
     * changed keys.
     */
    fun fetch(): Task<Void?> = Tasks.call(executor) {
        if (fetched == null || System.currentTimeMillis() - lastFetch >= settings.minimumFetchIntervalInSeconds * 1000) {
            try {
                val connection = URL(CONFIG_URL).openConnection()
                connection.connectTimeout = (settings.fetchTimeoutInSeconds * 1000).toInt()
                connection.readTimeout = connection.connectTimeout
                val json = JSONObject(connection.getInputStream().use { String(it.readBytes()) })
                val values = json.keys().asSequence().associateWith { json.getString(it) }
                val changed = values.keys.filter { values[it] != active[it] }.toSet()
                fetched = values
                lastFetch = System.currentTimeMillis()
                // In this stub, listeners hear only from fetch: of changed keys after a fetch, and
                // of fetch failures through onError. The real Firebase SDK opens a real-time
                // connection once a listener is added and reports updates and errors from that
                // connection without any fetch call.
                if (changed.isNotEmpty()) listeners.forEach { it.onUpdate(ConfigUpdate(changed)) }
            } catch (e: Exception) {
                listeners.forEach { it.onError(FirebaseRemoteConfigException("Fetch failed: $e")) }
                throw FirebaseRemoteConfigException("Fetch failed: $e")
            }
        }
        null
    }

    /**
     * True when fetched values were made active.
     */
    fun activate(): Task<Boolean> = Tasks.call(executor) {
        val values = fetched
        if (values == null || values == active) false else {
            active = values
            true
        }
    }

    fun fetchAndActivate(): Task<Boolean> = fetch().onSuccessTask(executor) { activate() }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = getString(key).lowercase() in TRUE_VALUES

    companion object {
        const val CONFIG_URL = "https://remoteconfig.example/config.json"
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")

        @Volatile private var INSTANCE: FirebaseRemoteConfig? = null

        /**
         * One instance for the default Firebase app.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = synchronized(this) {
            val app = FirebaseApp.getInstance()
            INSTANCE?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { INSTANCE = it }
        }
    }
}

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long,
) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L
        var fetchTimeoutInSeconds = 60L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds, fetchTimeoutInSeconds)
    }
}

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)
    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}

class FirebaseRemoteConfigException(message: String) : Exception(message)
