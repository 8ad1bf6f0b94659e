/*
 * Adapts the generic BaseHealthLogRepository to medication intake logs. Each override casts the
 * BaseLog or entity it gets to the medication type and passes it to a protected helper, so handing
 * in another log type throws ClassCastException. syncLogs fetches the user's logs from the REST
 * client and passes them, with entityClass, to migraineService.receiveLogs.
 */
package com.garbenor.service.healthlogs

import com.garbenor.service.migraine.MigraineService
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.rest.client.migraine.MigraineServiceClient
import java.util.Date

class MedicationIntakeLogRepository(
  migraineService: MigraineService,
  migraineClient: MigraineServiceClient,
  timerStorage: ActiveTimerStorage
) : BaseHealthLogRepository<MedicationIntakeLog, MedicationIntakeLogEntity>(migraineService, migraineClient, timerStorage) {
  override val entityClass: Class<MedicationIntakeLogEntity> get() {
    return MedicationIntakeLogEntity::class.java
  }

  public override fun matchesLog(log: BaseLog, npcId: String): Boolean {
    return matchesMedicationLog(log as MedicationIntakeLog, npcId)
  }

  override fun toEntity(log: BaseLog): BaseLogEntity<*> {
    return toMedicationIntakeEntity(log as MedicationIntakeLog)
  }

  override fun toLog(entity: BaseLogEntity<*>, isSynced: Boolean): BaseLog {
    return toMedicationIntakeLog(
      entity as MedicationIntakeLogEntity,
      isSynced
    )
  }

  /**
   * A log matches an npcId only when its medication's clientId equals that id.
   */
  protected fun matchesMedicationLog(log: MedicationIntakeLog, npcId: String): Boolean {
    return log.medication.clientId == npcId
  }

  /**
   * Nothing here catches errors, so a failing client call propagates to the caller before
   * receiveLogs runs.
   */
  suspend fun syncLogs() {
    val npcs = migraineClient.syncMedicationIntakeLog(migraineService.userId)
    migraineService.receiveLogs(npcs, entityClass)
  }

  /**
   * The stored end time is the start plus one millisecond, and both offsets are the default zone's
   * offset at the start instant; for example, in UTC+2 both are 7200000 ms. isTimeUnsure fills
   * both unsure flags.
   */
  protected fun toMedicationIntakeEntity(log: MedicationIntakeLog): MedicationIntakeLogEntity {
    return MedicationIntakeLogEntity(
      log.clientId,
      log.dateTime,
      Date(log.dateTime.time + 1),
      java.util.TimeZone.getDefault().getOffset(log.dateTime.time),
      java.util.TimeZone.getDefault().getOffset(log.dateTime.time),
      log.medication,
      log.quantity,
      log.efficacy,
      log.relationServerId,
      log.relationClientId,
      log.relationType,
      log.creationTime,
      log.isTimeUnsure,
      log.isTimeUnsure
    )
  }

  /**
   * The entity's end time is dropped. A null medication throws IllegalArgumentException. The time
   * counts as unsure if either flag is true, and null counts as false, so a log saved with
   * isTimeUnsure true reads back as true.
   */
  protected fun toMedicationIntakeLog(entity: MedicationIntakeLogEntity, isSynced: Boolean): MedicationIntakeLog {
    return MedicationIntakeLog(
      entity.clientId,
      entity.startTime,
      entity.dose,
      requireNotNull(entity.medication),
      entity.efficacyScale,
      entity.relationClientId,
      entity.relationServerId,
      entity.relationType,
      entity.creationTime,
      isSynced,
      entity.startTimeUnsure == true || entity.endTimeUnsure == true
    )
  }
}
