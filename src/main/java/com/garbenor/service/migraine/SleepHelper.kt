/*
 * Links a migraine event to the latest sleep record the service finds within a lookback of 24 from
 * its start, or clears both sleep fields if none is found; events without a start are skipped.
 */
package com.garbenor.service.migraine

import services.migraine.MigraineEvent
import services.migraine.MigraineSleepInfo

fun loadAndAttachSleepEvent(migraineEvent: MigraineEvent) {
  if (migraineEvent.startTime == null) return

  val service = MigraineServiceFactory.migraineService
  val lastRecentSleep = service.findLastRecentSleepRecordWithInDurationFromTime(migraineEvent.startTime, 24)
  if (lastRecentSleep != null) {
    migraineEvent.priorSleepServerId = lastRecentSleep.serverId
    migraineEvent.priorSleep = MigraineSleepInfo(lastRecentSleep)
  } else {
    migraineEvent.priorSleepServerId = null
    migraineEvent.priorSleep = null
  }
}
