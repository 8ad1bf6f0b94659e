/*
 * Builds the report data object for one report type and sets whether it is locked and how many
 * more records would unlock it. createReportData picks a MigraineService call by type and wraps
 * the result in the matching LorraDorData subtype. It then sets the lock fields in an apply block,
 * or through applyLockState for Summary. Most types compare recordCount with a fixed threshold,
 * Sleep compares sleepRecordCount, and the likely and unlikely trigger types also need ten daily
 * trigger days. Where the code handles a null service result, it uses an empty list instead.
 */
package com.garbenor.migraineapp.util.lorrador

import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import services.common.Tuple
import services.migraine.MigraineEvent

class LorraDorDataFactory(private val service: MigraineService) {

  /**
   * recordsLeftToUnlock is the threshold minus the count. For example, START_TIME with recordCount
   * 1 is locked with 2 records left.
   */
  internal fun createReportData(
    reportType: LorraDorType,
    migraineEvents: List<MigraineEvent>,
    startDate: Long,
    endDate: Long,
    recordCount: Long,
    sleepRecordCount: Long
  ): LorraDorData {
    return when (reportType) {
      LorraDorType.SUMMARY -> {
        val report = service.getSummaryStatisticsReport(migraineEvents, startDate, endDate)
        // The sleep report takes the same range converted from epoch millis to Date, while the
        // summary statistics take the raw Long values.
        val sleepReport = service.getSleepDurationReport(Date(startDate), Date(endDate))
        LorraDorData.Summary(report, sleepReport).applyLockState(recordCount, sleepRecordCount)
      }
      LorraDorType.MEDICATION_DOSAGE -> {
        val report = service.getMedicationDosageSummaryReport(migraineEvents)
        LorraDorData.MedicationDosage(report).apply {
          // This type is locked only with zero records, and one record always unlocks it, so the
          // remaining count is a constant 1.
          isLocked = recordCount == 0L
          recordsLeftToUnlock = 1
        }
      }
      LorraDorType.START_TIME -> {
        val report = service.getTimeSummaryReport(migraineEvents)
        LorraDorData.StartTime(report).apply {
          isLocked = recordCount < 3L
          recordsLeftToUnlock = 3 - recordCount.toInt()
        }
      }
      LorraDorType.PAIN_INTENSITY -> {
        val report = service.getPainIntensityReport(migraineEvents)
        LorraDorData.PainIntensity(report).apply {
          isLocked = recordCount < 3L
          // Only reports the remaining count while the report is still locked
          if (isLocked) {
            recordsLeftToUnlock = 3 - recordCount.toInt()
          }
        }
      }
      LorraDorType.SLEEP -> {
        val report = service.getSleepMigraineCorrelationReport(migraineEvents, Date(startDate), Date(endDate))
        LorraDorData.Sleep(report).apply {
          isLocked = sleepRecordCount < 3L
          // Sleep unlocks on sleep records rather than migraine records, so a user with many
          // migraines but two sleep records still sees it locked.
          recordsLeftToUnlock = 3 - sleepRecordCount.toInt()
        }
      }
      LorraDorType.LOCATION -> {
        val report = service.getLocationSummaryReport(migraineEvents) ?: emptyList()
        LorraDorData.Location(report).apply {
          isLocked = recordCount < 5L
          recordsLeftToUnlock = 5 - recordCount.toInt()
        }
      }
      LorraDorType.AURA -> {
        val report = service.getAuraSummaryReport(migraineEvents) ?: emptyList()
        LorraDorData.Aura(report).apply {
          isLocked = recordCount < 5L
          recordsLeftToUnlock = 5 - recordCount.toInt()
        }
      }
      LorraDorType.TRIGGERS -> {
        // The service result is mapped entry by entry into Tuple pairs, and a null result becomes
        // an empty list.
        val report = service.getPainTriggersSummaryReport(migraineEvents)?.map { Tuple(it.key, it.value) } ?: emptyList()
        LorraDorData.Triggers(report).apply {
          isLocked = recordCount < 5L
          recordsLeftToUnlock = 5 - recordCount.toInt()
        }
      }
      LorraDorType.LIKELY_TRIGGERS -> {
        // This day count is taken without the report's date range, unlike the report call below
        // it.
        val triggerDays = service.countDailyTriggerDays()
        val report = service.getHighlyLikelyTriggers(Date(startDate), Date(endDate)) ?: emptyList()
        LorraDorData.LikelyTriggers(report).apply {
          // Locked if either condition fails, for example 5 records but 8 trigger days.
          // recordsLeftToUnlock is not set here, so it keeps whatever value the data object
          // already holds.
          isLocked = recordCount < 3L || triggerDays < 10
        }
      }
      LorraDorType.UNLIKELY_TRIGGERS -> {
        val triggerDays = service.countDailyTriggerDays()
        val report = service.getLeastLikelyTriggers(Date(startDate), Date(endDate)) ?: emptyList()
        LorraDorData.UnlikelyTriggers(report).apply {
          isLocked = recordCount < 3L || triggerDays < 10
        }
      }
      LorraDorType.SYMPTOMS -> {
        val report = service.getSymptomSummaryReport(migraineEvents) ?: emptyList()
        LorraDorData.Symptoms(report).apply {
          isLocked = recordCount < 5L
          recordsLeftToUnlock = 5 - recordCount.toInt()
        }
      }
      LorraDorType.FREQUENT_START_POSITIONS -> {
        val report = service.getPainPositionReport(migraineEvents)
        LorraDorData.FrequentStartPositions(report).apply {
          isLocked = recordCount < 7L
          recordsLeftToUnlock = 7 - recordCount.toInt()
        }
      }
      LorraDorType.MENSTRUATION -> {
        val report = service.getMenstrualCycleReport(migraineEvents)
        LorraDorData.Menstruation(report).apply {
          isLocked = recordCount < 3L
          recordsLeftToUnlock = 3 - recordCount.toInt()
        }
      }
      LorraDorType.RELIEF_SCALE -> {
        val report = service.getReliefScaleItems(migraineEvents) ?: emptyList()
        LorraDorData.ReliefScale(report).apply {
          // This type needs 10 records, the highest threshold among these report types.
          isLocked = recordCount < 10L
          recordsLeftToUnlock = 10 - recordCount.toInt()
        }
      }
    }
  }

  /**
   * Returns the receiver so it can be chained directly after the Summary constructor.
   */
  private fun LorraDorData.Summary.applyLockState(recordCount: Long, sleepRecordCount: Long): LorraDorData.Summary {
    val migraineRecordsRequired = 1
    val sleepRecordsRequired = 3
    // Locked only when neither migraine nor sleep records reach their threshold
    isLocked = recordCount < migraineRecordsRequired && sleepRecordCount < sleepRecordsRequired
    // Both remaining counts are clamped at zero. With recordCount 0 and sleepRecordCount 5, the
    // report is unlocked, recordsLeftToUnlock is 1 and sleepRecordsLeftToUnlock is 0.
    recordsLeftToUnlock = (migraineRecordsRequired - recordCount).toInt().coerceAtLeast(0)
    sleepRecordsLeftToUnlock = (sleepRecordsRequired - sleepRecordCount).toInt().coerceAtLeast(0)
    return this
  }
}
