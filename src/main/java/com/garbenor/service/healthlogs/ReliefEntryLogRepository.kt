/*
 * Adapts the generic BaseHealthLogRepository to relief entry logs. The overrides cast to the
 * relief types and delegate to protected helpers, so other log types throw ClassCastException.
 * syncLogs fetches the user's relief logs from the REST client and passes them to
 * migraineService.receiveLogs with the relief entity class.
 */
package com.garbenor.service.healthlogs

import com.garbenor.service.migraine.MigraineService
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.rest.client.migraine.MigraineServiceClient
import java.util.Date

class ReliefEntryLogRepository(
  migraineService: MigraineService,
  migraineClient: MigraineServiceClient,
  timerStorage: ActiveTimerStorage
) : BaseHealthLogRepository<ReliefEntryLog, ReliefEntryLogEntity>(migraineService, migraineClient, timerStorage) {
  override val entityClass: Class<ReliefEntryLogEntity> get() {
    return ReliefEntryLogEntity::class.java
  }

  public override fun matchesLog(log: BaseLog, npcId: String): Boolean {
    return matchesReliefLog(log as ReliefEntryLog, npcId)
  }

  override fun toEntity(log: BaseLog): BaseLogEntity<*> {
    return toReliefEntryEntity(log as ReliefEntryLog)
  }

  override fun toLog(entity: BaseLogEntity<*>, isSynced: Boolean): BaseLog {
    return toReliefEntryLog(
      entity as ReliefEntryLogEntity,
      isSynced
    )
  }

  /**
   * A log matches only when its relief action's clientId equals npcId.
   */
  protected fun matchesReliefLog(log: ReliefEntryLog, npcId: String): Boolean {
    return log.reliefAction.clientId == npcId
  }

  suspend fun syncLogs() {
    // An exception from the client reaches the caller, and receiveLogs is skipped.
    val npcs = migraineClient.syncReliefLog(migraineService.userId)
    migraineService.receiveLogs(npcs, ReliefEntryLogEntity::class.java)
  }

  /**
   * The end time is one millisecond after dateTime. Both offsets use the default zone's offset at
   * that instant, for example 3600000 ms in UTC+1. isTimeUnsure is copied into both unsure flags.
   */
  protected fun toReliefEntryEntity(log: ReliefEntryLog): ReliefEntryLogEntity {
    return ReliefEntryLogEntity(
      log.clientId,
      log.dateTime,
      Date(log.dateTime.time + 1),
      java.util.TimeZone.getDefault().getOffset(log.dateTime.time),
      java.util.TimeZone.getDefault().getOffset(log.dateTime.time),
      log.reliefAction,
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
   * The entity's end time is not read back. A null reliefAction throws IllegalArgumentException.
   * The time is unsure if either flag is true, and a null flag counts as false.
   */
  protected fun toReliefEntryLog(entity: ReliefEntryLogEntity, isSynced: Boolean): ReliefEntryLog {
    return ReliefEntryLog(
      entity.clientId,
      entity.startTime,
      requireNotNull(entity.reliefAction),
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
