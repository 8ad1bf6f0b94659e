/*
 * Records named wall-clock timestamps in one shared, synchronized map and reports each key's time
 * and its gap from the previous key, in first-insertion order.
 */
package com.sendbird.android.internal.utils

internal object LineTimeLogger {
    private val timestamps = LinkedHashMap<String, Long>() // LinkedHashMap to preserve insertion order

    @Synchronized
    fun markTime(key: String) {
        // Re-marking a key overwrites its time but keeps its original position.
        timestamps[key] = System.currentTimeMillis()
    }

    @Synchronized
    fun clear() {
        timestamps.clear()
    }

    @Synchronized
    fun getIntervals(): List<Triple<String, Long, Long>> {
        val result = mutableListOf<Triple<String, Long, Long>>()
        val entries = timestamps.toList()
        for ((index, entry) in entries.withIndex()) {
            val prev = entries.getOrNull(index - 1)
            // The first entry gets 0, so marks at 100 and 250 give gaps 0 and 150.
            val diff = if (prev != null) entry.second - prev.second else 0L
            result.add(Triple(entry.first, entry.second, diff))
        }
        return result
    }

    @Synchronized
    fun toOutput(): String {
        return getIntervals().joinToString(separator = "\n") { it.toString() }
    }

    @Synchronized
    fun getTotalDuration(): Long {
        // The gaps telescope, so this equals the last timestamp minus the first.
        return getIntervals().sumOf { it.third }
    }
}
