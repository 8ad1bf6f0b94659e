/*
 * Keeps a set of push tokens for each AuthPushTokenType, keyed by the type's value, plus a
 * last-deleted timestamp, in one SharedPreferences file. Every write uses apply. addTokens and
 * removeTokens read the current set and then write the result; they are synchronized on the
 * instance, so these updates on one instance do not interleave.
 */
package com.sendbird.android.auth.pref

import android.content.Context
import android.content.SharedPreferences
import com.sendbird.android.auth.push.AuthPushTokenType

internal class DeviceTokenCachePrefs(context: Context) {
    /**
     * The file is opened lazily, on first access.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("com.sendbird.sdk.messaging.device_token_cache", Context.MODE_PRIVATE)
    }

    /**
     * Returns an empty set when the key is absent; toSet gives callers a separate read-only copy.
     */
    fun getTokens(pushTokenType: AuthPushTokenType): Set<String> =
        preferences.getStringSet(pushTokenType.value, mutableSetOf())?.toSet().orEmpty()

    /**
     * 0 when no deletion time was ever stored.
     */
    fun getLastDeletedAt() =
        preferences.getLong(LAST_DELETED_AT_KEY, 0L)

    fun setLastDeletedAt(deletedAt: Long) {
        preferences.edit().putLong(LAST_DELETED_AT_KEY, deletedAt).apply()
    }

    @Synchronized
    fun clearAll() {
        preferences.edit().clear().apply()
    }

    @Synchronized
    fun removeAllTokens() {
        // Removes only the token keys and keeps the last-deleted timestamp, unlike clearAll, which
        // removes that too.
        preferences.edit().also { editor ->
            AuthPushTokenType.values().forEach { editor.remove(it.value) }
        }.apply()
    }

    @Synchronized
    fun addTokens(pushTokenType: AuthPushTokenType, tokens: Collection<String>) {
        // Union with the stored set, e.g. stored {a} plus [a, b] gives {a, b}; duplicates merge.
        preferences
            .edit()
            .putStringSet(pushTokenType.value, getTokens(pushTokenType) + tokens)
            .apply()
    }

    @Synchronized
    fun removeTokens(pushTokenType: AuthPushTokenType, tokens: Collection<String>) {
        // Difference from the stored set, e.g. stored {a, b} minus [b, c] gives {a}; tokens not
        // stored are ignored.
        preferences
            .edit()
            .putStringSet(pushTokenType.value, getTokens(pushTokenType) - tokens.toSet())
            .apply()
    }

    companion object {
        private const val LAST_DELETED_AT_KEY = "device_token_last_deleted_at"
    }
}
