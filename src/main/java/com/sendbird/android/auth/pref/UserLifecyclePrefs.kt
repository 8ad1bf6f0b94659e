/*
 * Singleton over a SharedPreferences file for user lifecycle values. It defines no keys of its
 * own, so callers use the Preferences accessors once init has supplied the file.
 */
package com.sendbird.android.auth.pref

import android.content.Context
import android.content.SharedPreferences

internal object UserLifecyclePrefs : Preferences {

    private var preferences: SharedPreferences? = null

    override val prefsName: String
        get() = "com.sendbird.sdk.messaging.user_lifecycle_preference"

    /**
     * Only the first call opens the file; later calls keep it and still return true.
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

    @Synchronized
    override fun getPreferences(): SharedPreferences? {
        return preferences
    }

}
