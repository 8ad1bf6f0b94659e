package com.sendbird.android.auth.pref

import android.content.Context
import android.content.SharedPreferences

internal object AppLifecyclePrefs : Preferences {

    /**
     * Null until init runs; getPreferences returns null before then.
     */
    private var preferences: SharedPreferences? = null

    /** list of keys **/
    const val KEY_CURRENT_APP_CONFIG_TS = "KEY_CURRENT_APP_CONFIG_TS"
    const val KEY_CURRENT_APPID = "KEY_CURRENT_APPID"
    const val KEY_CURRENT_API_HOST = "KEY_CURRENT_API_HOST"
    const val KEY_SQLCIPHER_ENABLED = "KEY_SQLCIPHER_ENABLED"

    override val prefsName: String
        get() = "com.sendbird.sdk.messaging.app_lifecycle_preference"

    /**
     * Only the first call stores an instance; later calls return true and change nothing.
     * applicationContext keeps a short-lived Context from being retained.
     */
    @Synchronized
    fun init(context: Context): Boolean {
        if (preferences != null) {
            return true
        }
        preferences = context.applicationContext.getSharedPreferences(
            prefsName,
            Context.MODE_PRIVATE
        )
        return true
    }

    /**
     * Removes the app ID and SQLCipher keys.
     */
    fun clearLegacyKeys() {
        remove(KEY_CURRENT_APPID)
        remove(KEY_SQLCIPHER_ENABLED)
    }

    /**
     * Copies the app ID, SQLCipher flag and API host from [localCachePrefs];
     * an API host that is already stored is kept.
     */
    fun migrateFrom(localCachePrefs: Preferences) {
        localCachePrefs.getString(KEY_CURRENT_APPID)?.let {
            putString(KEY_CURRENT_APPID, it)
        }
        // This may be null.
        localCachePrefs.getBoolean(KEY_SQLCIPHER_ENABLED)?.let {
            putBoolean(KEY_SQLCIPHER_ENABLED, it)
        }
        // This may be null.
        val keyValue = localCachePrefs.getString(KEY_CURRENT_API_HOST)
        if (keyValue != null) {
            if (getString(KEY_CURRENT_API_HOST) == null) {
                putString(KEY_CURRENT_API_HOST, keyValue)
            }
        }
    }

    /**
     * Synchronized with init, so readers see the instance that init stored.
     */
    @Synchronized
    override fun getPreferences(): SharedPreferences? {
        return preferences
    }
}
