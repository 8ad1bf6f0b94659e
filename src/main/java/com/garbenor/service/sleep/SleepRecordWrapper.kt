/*
 * Groups sleep records and, by default, spans them from the earliest start to the latest end.
 */
package com.garbenor.service.sleep

import com.garbenor.migraineapp.view.fragment.sleep.SleepRecord
import java.util.Date

data class SleepRecordWrapper(
    val sleepEvents: List<SleepRecord>,
    val startTime: Date = sleepEvents.minBy { it.startTime.time }.startTime,
    val endTime: Date = sleepEvents.maxBy { it.endTime.time }.endTime
)
