/*
 * Persists each cache entry as a JSON file, with one directory per value type and one file per key
 * hash, so entries survive restarts. A read-write lock lets reads overlap, while writes run alone
 * within this instance. Each file holds an optional JSON key line followed by the serialized
 * entry.
 */
package com.garbenor.service.cache

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import logging.Logger

class FileCacheStore<K : Any, V>(
    context: Context,
    private val typeToken: TypeToken<V>,
    cacheDirName: String = "mb_file_cache",
    private val gson: Gson = Gson()
) : CacheStore<K, V> {
    private val cacheDir by lazy {
        // The directory is named from the hash of the value type's name, which keeps stores for
        // different V apart. It is created on first access.
        File(context.filesDir, "$cacheDirName/${typeToken.type.typeName.hashCode().toString()}").apply { mkdirs() }
    }
    private val lock = ReentrantReadWriteLock()
    /**
     * The parameterized type lets Gson rebuild the generic CacheEntry<V> instead of losing V to
     * erasure.
     */
    private val entryType: Type = TypeToken.getParameterized(
        CacheEntry::class.java,
        typeToken.type
    ).type

    private fun keyToFile(key: K): File = File(cacheDir, "${key.toString().hashCode()}.json")

    override fun get(key: K): CacheEntry<V>? {
        return lock.read {
            val file = keyToFile(key)
            // lock.read is inline and uses a finally block, so this early return still releases
            // the read lock.
            if (!file.exists()) return null
            try {
                // substringAfter returns the whole text when there is no newline, so files without
                // a key line still parse.
                gson.fromJson<CacheEntry<V>>(file.readText().substringAfter('\n'), entryType)
            } catch (e: Exception) {
                Logger.e(e)
                null
            }
        }
    }

    override fun put(key: K, entry: CacheEntry<V>) = lock.write {
        val file = keyToFile(key)
        // A String key is written as a first line, so getAll can give the entry back under it.
        file.writeText((if (key is String) gson.toJson(key) + "\n" else "") + gson.toJson(entry, entryType))
    }

    override fun remove(key: K) {
        lock.write {
            keyToFile(key).delete()
        }
    }

    override fun clear() {
        lock.write {
            // This deletes only the files in this value type's subdirectory.
            cacheDir.listFiles()?.forEach { it.delete() }
        }
    }

    override fun getAll(): Map<K, CacheEntry<V>> = lock.read {
        cacheDir.listFiles()?.mapNotNull { file ->
            try {
                val text = file.readText()
                val entry: CacheEntry<V> = gson.fromJson(text.substringAfter('\n'), entryType)
                // Keys are read from the file's first line, which put writes only for String keys
                @Suppress("UNCHECKED_CAST")
                val key = if ('\n' in text) gson.fromJson(text.substringBefore('\n'), String::class.java) as K else null
                // Files without a stored key are skipped.
                key?.let { it to entry }
            } catch (e: Exception) {
                Logger.e(e)
                null
            }
        }?.toMap() ?: emptyMap()
    }
}
