/*
 * Caches push device tokens in private shared preferences, with one string set per push token type
 * keyed by that type's value, plus a timestamp of the last deletion. Each token edit reads the
 * current set, combines it with the change and writes the result back. The mutating methods are
 * synchronized so these read-modify-write steps cannot interleave. Writes go through apply, so
 * they are saved asynchronously.
 */
package com.sendbird.android.internal.pref

import android.content.Context
import com.sendbird.android.push.PushTokenType

internal class DeviceTokenCachePrefs(context: Context) {
    /**
     * The preferences file is opened lazily, on first use.
     */
    private val preferences by lazy {
        context.getSharedPreferences(DEVICE_TOKEN_CACHE_PREFERENCE, Context.MODE_PRIVATE)
    }

    fun setLastDeletedAt(timestamp: Long) {
        preferences.edit().putLong(PREFERENCE_KEY_LAST_DELETED_AT, timestamp).apply()
    }

    /**
     * Returns 0 when no deletion has been recorded.
     */
    val lastDeletedAt: Long
        get() = preferences.getLong(PREFERENCE_KEY_LAST_DELETED_AT, 0L)

    /**
     * toSet hands callers a separate read-only set, so the set SharedPreferences returned is never
     * modified; a missing key yields an empty set.
     */
    fun getTokens(pushTokenType: PushTokenType): Set<String> =
        preferences.getStringSet(pushTokenType.value, mutableSetOf())?.toSet() ?: emptySet()

    @Synchronized
    fun addTokens(pushTokenType: PushTokenType, tokens: Collection<String>) {
        val cachedTokens = getTokens(pushTokenType)
        // Set union makes duplicates collapse; for example, cached {a, b} plus [b, c] is stored as
        // {a, b, c}.
        preferences.edit()
            .putStringSet(pushTokenType.value, cachedTokens + tokens)
            .apply()
    }

    @Synchronized
    fun removeTokens(pushTokenType: PushTokenType, tokens: Collection<String>) {
        val cachedTokens = getTokens(pushTokenType)
        // Tokens that are not cached are ignored, and the rest of the set stays as it was.
        val updatedTokens = cachedTokens - tokens.toSet()
        preferences.edit().putStringSet(pushTokenType.value, updatedTokens).apply()
    }

    @Synchronized
    fun removeAllTokens() {
        val editor = preferences.edit()
        // Only the token keys are removed and the last-deleted timestamp is kept, unlike clearAll.
        PushTokenType.values().forEach {
            editor.remove(it.value)
        }
        editor.apply()
    }

    @Synchronized
    fun clearAll() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val DEVICE_TOKEN_CACHE_PREFERENCE =
            "com.sendbird.sdk.messaging.device_token_cache_preference"
        private const val PREFERENCE_KEY_LAST_DELETED_AT = "device_token_last_deleted_at"
    }
}
