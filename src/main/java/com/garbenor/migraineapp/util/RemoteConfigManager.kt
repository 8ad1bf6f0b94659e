/*
 * Wraps Firebase Remote Config behind static calls. initRemoteConfig must run first, because every
 * other method reads the lateinit field and throws if it is unset. Init sets a 12-hour minimum
 * fetch interval, a 5-second fetch timeout and defaults from an XML resource. Getters return the
 * activated values, or the defaults for keys not yet fetched.
 */
package com.garbenor.migraineapp.util

import app.resources.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings

object RemoteConfigManager {
    private lateinit var remoteConfig: FirebaseRemoteConfig

    @JvmStatic
    fun initRemoteConfig() {
        remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                minimumFetchIntervalInSeconds = 12 * 60 * 60 // 12 hours
                fetchTimeoutInSeconds = 5
            }
        )
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    @JvmStatic
    fun fetchAndActivate(listener: OnCompleteListener<Boolean>) {
        // The listener gets the completed task, whose Boolean result reports whether newly fetched
        // values were activated.
        remoteConfig.fetchAndActivate().addOnCompleteListener { listener.onComplete(it) }
    }

    @JvmStatic
    fun activate() {
        remoteConfig.activate()
    }

    @JvmStatic
    fun activateAndFetch() {
        // This activates values from an earlier fetch, then fetches new ones, so the new values
        // take effect only at the next activate.
        remoteConfig.activate()
        remoteConfig.fetch()
    }

    @JvmStatic
    fun fetch() {
        remoteConfig.fetch()
    }

    @JvmStatic
    fun getString(key: String): String = remoteConfig.getString(key)

    @JvmStatic
    fun getLong(key: String): Long = remoteConfig.getLong(key)

    @JvmStatic
    fun getDouble(key: String): Double = remoteConfig.getDouble(key)

    @JvmStatic
    fun getBoolean(key: String): Boolean = remoteConfig.getBoolean(key)
}
