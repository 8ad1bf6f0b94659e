package com.garbenor.service.cache

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.Logger

class MBCache<K : Any, V> private constructor(
    private val runtimeCache: CacheStore<K, V>,
    private val persistentCache: CacheStore<K, V>?
) {
    companion object Factory {
        /**
         * Create a cache that only stores data in memory (session-only).
         */
        fun <K : Any, V> createInMemory(): MBCache<K, V> {
            val runtime = ConcurrentMapCacheStore<K, V>()
            return MBCache(runtime, null)
        }

        /**
         * Create a cache that stores data both in memory and on persistent storage.
         * @param context Android context for file access
         * @param cacheDirName Directory for cache files
         */
        fun <K : Any, V> createWithFileCache(
            context: Context,
            typeToken: TypeToken<V>,
            cacheDirName: String = "mb_file_cache"
        ): MBCache<K, V> {
            val gson = Gson()
            val runtime = ConcurrentMapCacheStore<K, V>()
            val persistent = FileCacheStore<K, V>(context, typeToken, cacheDirName, gson)
            return MBCache(runtime, persistent)
        }
    }

    /**
     * Construction reads every file, loading unexpired entries into memory and deleting expired
     * ones, so it does disk I/O.
     */
    init {
        // Warm up runtime cache only if persistent cache is present
        persistentCache?.getAll()?.forEach { (key, entry) ->
            val isExpired = entry.isExpired
            if (isExpired) {
                persistentCache.remove(key) // Explicitly clear expired item
            } else {
                runtimeCache.put(key, entry)
            }
        }
    }

    fun put(key: K, value: V, ttlSeconds: Int = 0) {
        Logger.d("put($key, $value, $ttlSeconds)")
        // A ttlSeconds of zero or less means no expiry; multiplying by a Long avoids Int overflow,
        // e.g. 3600 gives now + 3,600,000 ms.
        val expiresAt = if (ttlSeconds > 0) System.currentTimeMillis() + ttlSeconds * 1000L else null
        val entry = CacheEntry(value, expiresAt)
        runtimeCache.put(key, entry)
        persistentCache?.put(key, entry)
    }

    /**
     * With two arguments Kotlin picks this overload over the defaulted one; both store a
     * non-expiring entry.
     */
    fun put(key: K, value: V) {
        Logger.d("put($key, $value)")
        val entry = CacheEntry(value, null)
        runtimeCache.put(key, entry)
        persistentCache?.put(key, entry)
    }

    fun get(key: K): V? {
        Logger.d("get($key)")
        // Always try runtime cache first
        val runtimeEntry = runtimeCache.get(key)
        if (runtimeEntry != null) {
            // Covers runtime stores that return expired entries instead of evicting them.
            return if (runtimeEntry.isExpired) null else runtimeEntry.value
        }
        // Fallback to persistent cache if available
        val persistentEntry = persistentCache?.get(key)
        if (persistentEntry != null) {
            // Warm up runtime cache
            runtimeCache.put(key, persistentEntry)
            return if (persistentEntry.isExpired) null else persistentEntry.value
        }
        return null
    }

    fun remove(key: K) {
        Logger.d("remove($key)")
        runtimeCache.remove(key)
        persistentCache?.remove(key)
    }

    fun clear() {
        runtimeCache.clear()
        persistentCache?.clear()
    }
}
