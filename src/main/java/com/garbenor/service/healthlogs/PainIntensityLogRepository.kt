/*
 * Adapts the generic BaseHealthLogRepository to pain intensity logs by casting the base types and
 * delegating to protected conversion helpers, where a wrong concrete type throws
 * ClassCastException. syncLogs pulls the user's pain logs from the REST client and hands them to
 * migraineService.receiveLogs along with the entity class.
 */
package com.garbenor.service.healthlogs

import com.garbenor.service.migraine.MigraineService
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.rest.client.migraine.MigraineServiceClient
import java.util.Date

class PainIntensityLogRepository(
  migraineService: MigraineService,
  migraineClient: MigraineServiceClient,
  timerStorage: ActiveTimerStorage
) : BaseHealthLogRepository<PainIntensityLog, PainIntensityLogEntity>(migraineService, migraineClient, timerStorage) {
  override val entityClass: Class<PainIntensityLogEntity> get() {
    return PainIntensityLogEntity::class.java
  }

  public override fun matchesLog(log: BaseLog, npcId: String): Boolean {
    return matchesPainLog(log as PainIntensityLog, npcId)
  }

  override fun toEntity(log: BaseLog): BaseLogEntity<*> {
    return toPainIntensityEntity(log as PainIntensityLog)
  }

  override fun toLog(entity: BaseLogEntity<*>, isSynced: Boolean): BaseLog {
    return toPainIntensityLog(
      entity as PainIntensityLogEntity,
      isSynced
    )
  }

  /**
   * Every pain log matches, whatever npcId is passed.
   */
  protected fun matchesPainLog(log: PainIntensityLog, npcId: String): Boolean {
    return true
  }

  suspend fun syncLogs() {
    // An exception from the client escapes before any log reaches receiveLogs.
    val npcs = migraineClient.syncPainIntensityLogs(migraineService.userId)
    migraineService.receiveLogs<PainIntensityLogEntity>(npcs, PainIntensityLogEntity::class.java)
  }

  /**
   * The end time is set to one millisecond after the start. Both offsets come from the default
   * zone at that start instant, so a log taken during daylight saving gets the summer offset. The
   * single isTimeUnsure value fills both unsure flags.
   */
  protected fun toPainIntensityEntity(log: PainIntensityLog): PainIntensityLogEntity {
    return PainIntensityLogEntity(
      log.clientId,
      log.dateTime,
      Date(log.dateTime.time + 1),
      java.util.TimeZone.getDefault().getOffset(log.dateTime.time),
      java.util.TimeZone.getDefault().getOffset(log.dateTime.time),
      log.intensity,
      log.relationServerId,
      log.relationClientId,
      log.relationType,
      log.creationTime,
      log.isTimeUnsure,
      log.isTimeUnsure
    )
  }

  /**
   * Only startTime becomes the log's time, so a log turned into an entity and back keeps its
   * dateTime. The unsure flag is true if either nullable flag is true, and null is read as false.
   */
  protected fun toPainIntensityLog(entity: PainIntensityLogEntity, isSynced: Boolean): PainIntensityLog {
    return PainIntensityLog(
      entity.clientId,
      entity.startTime,
      entity.intensity,
      entity.relationClientId,
      entity.relationServerId,
      entity.relationType,
      entity.creationTime,
      entity.startTimeUnsure == true || entity.endTimeUnsure == true
    )
  }
}
