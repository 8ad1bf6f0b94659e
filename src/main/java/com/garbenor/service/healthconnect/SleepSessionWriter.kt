/*
 * Merges close sleep sessions and records each as a sleep event. When a result is invalid, it
 * finds the sleep events overlapping that span. Only if every one of them was auto-detected are
 * they deleted and the session recorded again; otherwise the session is skipped.
 */
package com.garbenor.service.healthconnect

import androidx.health.connect.client.records.SleepSessionRecord
import com.garbenor.migraineapp.util.HealthRecordMapper
import com.garbenor.service.migraine.MigraineService

class SleepSessionWriter(private val service: MigraineService) {

  suspend fun writeSleepSessions(sleepSessions: List<SleepSessionRecord>) {
    val sessions = HealthRecordMapper.mergeCloseSleepSessions(sleepSessions)
    for (session in sessions) {
      val result = service.recordSleepEvent(HealthRecordMapper.toEvent(session))
      if (!result.isValid) {
        // The !! throws NullPointerException if findSleepInPeriod returns null, ending the whole
        // loop.
        val overlappingEvents = service.findSleepInPeriod(result.entity.startTime, result.entity.endTime)!!
        if (overlappingEvents.isNotEmpty()) {
          // Only replace overlapping sleep events that were all detected automatically
          val onlyAutoDetectedOverlaps = overlappingEvents.all { it.isAutoDetected }
          if (onlyAutoDetectedOverlaps) {
            overlappingEvents.forEach { service.deleteSleepEvent(it) }
            service.recordSleepEvent(HealthRecordMapper.toEvent(session))
          }
        }
      }
    }
  }
}
