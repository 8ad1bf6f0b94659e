/*
 * Holds cache entries in a thread-safe map that lasts only as long as this object.
 */
package com.garbenor.service.cache

import java.util.concurrent.ConcurrentHashMap

class ConcurrentMapCacheStore<K : Any, V> : CacheStore<K, V> {
    private val map = ConcurrentHashMap<K, CacheEntry<V>>()

    override fun get(key: K): CacheEntry<V>? {
        val entry = map[key]
        // Expired entries are evicted on read and reported as a miss.
        return if (entry?.isExpired == true) {
            map.remove(key)
            null
        } else {
            entry
        }
    }

    override fun put(key: K, entry: CacheEntry<V>) {
        map[key] = entry
    }

    override fun remove(key: K) {
        map.remove(key)
    }

    override fun clear() {
        map.clear()
    }

    override fun getAll(): Map<K, CacheEntry<V>> {
        // Returns a copy, so callers get a fixed snapshot even while other threads change the map.
        return HashMap(map)
    }
}
