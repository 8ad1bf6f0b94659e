// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig and
// its Kotlin helpers): fetch gets the values set in the console from a settings file of its own
// (the resource console.json beside this class), activate makes the fetched values active, and a
// key without an active value gets the in-app default (the <defaultsMap> XML given to
// setDefaultsAsync).
package com.google.firebase.remoteconfig

import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val fetched = HashMap<String, String>()
    private val active = HashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    /**
     * The settings are only stored here: fetch reads neither the interval nor the timeout, so it
     * is never throttled, while Firebase refuses a fetch that comes sooner than
     * minimumFetchIntervalInSeconds after the last one.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        try {
            val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
            readDefaults(parser)
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(values: Map<String, Any>): Task<Void?> {
        values.forEach { (k, v) -> defaults[k] = v.toString() }
        return Tasks.forResult(null)
    }

    private fun readDefaults(parser: XmlResourceParser) {
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) {
                        defaults[key] = value ?: ""
                        key = null
                        value = null
                    }
                    tag = null
                }
            }
            event = parser.next()
        }
    }

    /** Gets the console's values (a value that is not a string is kept as its JSON text). */
    fun fetch(): Task<Void?> {
        try {
            val console = FirebaseRemoteConfig::class.java.getResourceAsStream("console.json")!!
            val values = JSONObject(console.bufferedReader().use { it.readText() })
            fetched.clear()
            values.keys().forEach { fetched[it] = values.get(it).toString() }
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        return Tasks.forResult(null)
    }

    /** Makes the last fetched values active; true when that changed them. */
    fun activate(): Task<Boolean> {
        val changed = active != fetched
        active.clear()
        active.putAll(fetched)
        return Tasks.forResult(changed)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val fetch = fetch()
        return if (fetch.isSuccessful) activate() else Tasks.forException(fetch.exception!!)
    }

    private fun value(key: String): String? = active[key] ?: defaults[key]

    fun getString(key: String): String = value(key) ?: ""

    /**
     * Only true, 1, yes and on, in any case, read as true here; Firebase also takes t and y, which
     * give false in this stub.
     */
    fun getBoolean(key: String): Boolean = value(key)?.trim()?.lowercase() in setOf("true", "1", "yes", "on")

    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = value(key)?.trim()?.toDoubleOrNull() ?: 0.0

    companion object {
        private val default by lazy { FirebaseRemoteConfig() }

        /**
         * Needs no initialized FirebaseApp in this stub, unlike Firebase, whose getInstance throws
         * IllegalStateException before the default FirebaseApp is initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = default
    }
}

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long
) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200L
        var fetchTimeoutInSeconds: Long = 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchIntervalInSeconds = seconds }

        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeoutInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds, fetchTimeoutInSeconds)
    }
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
