/*
 * Defines the storage operations that both the in-memory and the file-backed cache stores
 * implement.
 */
package com.garbenor.service.cache

interface CacheStore<K, V> {
    fun get(key: K): CacheEntry<V>?
    fun put(key: K, entry: CacheEntry<V>)
    fun remove(key: K)
    fun clear()
    fun getAll(): Map<K, CacheEntry<V>>
}
