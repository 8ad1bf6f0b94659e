/*
 * Wraps one Firebase Remote Config instance for Java and Kotlin callers. initRemoteConfig must run
 * before any other method, because the lateinit field throws when read uninitialised. Getters
 * return values from the active config and fall back to the XML defaults.
 */
package com.garbenor.migraineapp.util

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.garbenor.migraineapp.R

object RemoteConfigHelper {

    private lateinit var remoteConfig: FirebaseRemoteConfig;

    @JvmStatic
    fun activate() {
        remoteConfig.activate()
    }

    @JvmStatic
    fun activateAndFetch() {
        // Activates values fetched earlier, then starts a new fetch, so anything this fetch brings
        // in only takes effect at the next activation; neither task is awaited.
        remoteConfig.activate()
        remoteConfig.fetch()
    }

    @JvmStatic
    fun fetch() {
        remoteConfig.fetch()
    }

    @JvmStatic
    fun fetchAndActivate(listener: OnCompleteListener<Boolean>) {
        remoteConfig.fetchAndActivate().addOnCompleteListener(listener)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    @JvmStatic
    fun getDouble(key: String): Double {
        return remoteConfig.getDouble(key)
    }

    @JvmStatic
    fun getLong(key: String): Long {
        return remoteConfig.getLong(key)
    }

    @JvmStatic
    fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    @JvmStatic
    fun initRemoteConfig() {
        remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                // 43200 seconds is twelve hours between fetches, and each fetch times out after
                // five seconds.
                minimumFetchIntervalInSeconds = 43200L
                fetchTimeoutInSeconds = 5L
            }
        )
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }
}
