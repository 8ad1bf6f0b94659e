/*
 * Converts symptom-variation logs to and from their storage entities for the shared health-log
 * base repository, and pulls the server's copies into the migraine service. Each override casts
 * its BaseLog or entity argument to the symptom type, so a different log type throws
 * ClassCastException.
 */
package com.garbenor.service.healthlogs

import com.garbenor.service.migraine.MigraineService
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.healthlog.SymptomVariationLogEntity
import services.migraine.rest.client.migraine.MigraineServiceClient
import java.util.Date
import java.util.TimeZone

class SymptomVariationLogRepository(
    migraineService: MigraineService,
    migraineClient: MigraineServiceClient,
    timerStorage: ActiveTimerStorage
) : BaseHealthLogRepository<SymptomVariationLog, SymptomVariationLogEntity>(migraineService, migraineClient, timerStorage) {

    override val entityClass = SymptomVariationLogEntity::class.java

    override fun matchesLog(log: BaseLog, npcId: String): Boolean =
        symptomMatchesClientId(log as SymptomVariationLog, npcId)

    override fun toEntity(log: BaseLog): BaseLogEntity<*> =
        (log as SymptomVariationLog).toEntity()

    override fun toLog(entity: BaseLogEntity<*>, validating: Boolean): BaseLog =
        (entity as SymptomVariationLogEntity).toHealthLog(validating)

    protected fun SymptomVariationLog.toEntity() = SymptomVariationLogEntity(
        clientId,
        dateTime,
        Date(dateTime.time + 1),
        TimeZone.getDefault().getOffset(dateTime.time),
        TimeZone.getDefault().getOffset(dateTime.time),
        symptom,
        intensityLevel,
        relationServerId,
        relationClientId,
        relationType,
        creationTime,
        isTimeUnsure,
        isTimeUnsure
    )

    protected fun SymptomVariationLogEntity.toHealthLog(strictValidation: Boolean) =
        SymptomVariationLog(
            clientId,
            startTime,
            requireNotNull(symptom),
            intensity,
            relationClientId,
            relationServerId,
            relationType,
            creationTime!!,
            startTimeUnsure == true || endTimeUnsure == true
        )

    /**
     * The match uses the client id of the log's symptom, not the log's own id.
     */
    protected fun symptomMatchesClientId(log: SymptomVariationLog, npcId: String): Boolean =
        log.symptom.clientId == npcId

    suspend fun syncLogs() {
        val response = migraineClient.syncSymptomVariationLog(migraineService.userId)
        migraineService.receiveLogs(response, SymptomVariationLogEntity::class.java)
    }
}
