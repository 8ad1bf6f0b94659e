/*
 * Merges consecutive menstruation period records through HealthRecordMapper, then records each
 * merged period as a health event in MigraineService, one awaited call at a time.
 */
package com.garbenor.service.healthconnect

import androidx.health.connect.client.records.MenstruationPeriodRecord
import com.garbenor.migraineapp.util.HealthRecordMapper
import com.garbenor.service.migraine.MigraineService

class MenstruationPeriodWriter(private val service: MigraineService) {

  suspend fun writeMenstruationPeriods(menstruationPeriods: List<MenstruationPeriodRecord>) {
    val periods = HealthRecordMapper.mergeConsecutiveMenstruationPeriods(menstruationPeriods)
    for (period in periods) {
      service.recordHealthEvent(HealthRecordMapper.toEvent(period))
    }
  }
}
