/*
 * Time helpers for syncing: the current epoch time, the oldest modification time in a sync result,
 * and a check that a result returned the expected number of events.
 */
package com.garbenor.service.sync

import java.util.Calendar
import java.util.TimeZone

import services.migraine.MigraineEvent
import services.migraine.SyncResult
import services.sleep.SleepEvent

/**
 * Epoch milliseconds do not depend on the time zone. The UTC calendar only fixes the zone used for
 * any field reads.
 */
fun currentTimeUTC() = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis

// Earliest last-modified time minus one millisecond, or -1 when the result holds no events.
val SyncResult.mostOlderTime: Long
    get() {
        var time = -1L
        // Migraine events take precedence; sleep events are checked only when there are no
        // migraine events.
        when {
            migraineEvents.isNotEmpty() -> {
                val mostOlderEvent = migraineEvents.minBy { it.lastModifiedTime.time }
                time = mostOlderEvent.lastModifiedTime.time
            }

            sleepEvents.isNotEmpty() -> {
                val mostOlderEvent = sleepEvents.minBy { it.lastModifiedTime.time }
                time = mostOlderEvent.lastModifiedTime.time
            }

            else -> return -1L
        }
        // Example: if the oldest event was modified at 5000 ms, the result is 4999.
        return time - 1
    }

/**
 * True if either list alone matches the count. Example: a count of 3 with 3 migraine events and 0
 * sleep events gives true.
 */
fun SyncResult.hasAllRequiredData(overlappingEventCount: Int) =
    migraineEvents.size == overlappingEventCount || sleepEvents.size == overlappingEventCount
