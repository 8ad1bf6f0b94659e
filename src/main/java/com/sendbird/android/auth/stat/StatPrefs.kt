/*
 * Keeps a device ID for stat requests, generating and saving a random UUID on first use.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class StatPrefs(context: Context) {
    private val preferences = lazy { context.createPreferences() }

    private val KEY_DEVICE_ID = "PREFERENCE_KEY_STAT_DEVICE_ID"


    private fun getPreferences(): SharedPreferences = preferences.value

    /**
     * Preferences are created lazily on first call, and apply writes the new ID asynchronously.
     */
    fun getDeviceId(): String {
        return getPreferences().getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().apply {
            getPreferences().edit().putString(KEY_DEVICE_ID, this).apply()
        }
    }
}
