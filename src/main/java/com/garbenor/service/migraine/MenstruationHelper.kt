/*
 * Links a migraine event to the most recent menstruation event the service finds within a lookback
 * of 35 from its start, and records which day of the period the migraine fell on. Fields are
 * cleared if none is found, and events without a start are left untouched.
 */
package com.garbenor.service.migraine

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import services.migraine.MigraineEvent

fun loadAndAttachMenstruationEvent(evt: MigraineEvent) {
  if (evt.startTime == null) return

  val menstrualEvent = MigraineServiceFactory.migraineService.findLastRecentMenstruationEventWithinDurationFromDate(evt.startTime, 35)

  if (menstrualEvent != null) {
    evt.periodEventServerId = menstrualEvent.serverId
    evt.periodEventClientId = menstrualEvent.clientId

    val menstrualDate = Instant.ofEpochMilli(menstrualEvent.startTime.time).atZone(ZoneId.systemDefault()).toLocalDate()
    val migraneEventDate = Instant.ofEpochMilli(evt.startTime.time).atZone(ZoneId.systemDefault()).toLocalDate()

    // Inclusive calendar days in the system zone: a period starting on the 3rd and a migraine on
    // the 5th give 3.
    evt.daysOfPeriod = ChronoUnit.DAYS.between(menstrualDate, migraneEventDate) + 1
  } else {
    evt.periodEventServerId = null
    evt.periodEventClientId = null
    evt.daysOfPeriod = null
  }
}
