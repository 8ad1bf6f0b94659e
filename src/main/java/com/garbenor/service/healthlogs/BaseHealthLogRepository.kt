package com.garbenor.service.healthlogs

import com.garbenor.migraineapp.notifications.MedicationLogListener
import com.garbenor.service.migraine.MigraineService
import di.DependencyInjection
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.TimerLog
import services.migraine.rest.client.migraine.MigraineServiceClient

/**
 * Stores one kind of health log ([L]) as its database entity ([E]) through the migraine service,
 * and keeps the ids of logs with an active timer in [timerStorage].
 * Logs belong to a migraine through their relationClientId; [matchesLog] tells whether a log
 * belongs to an item (medication, relief action, symptom) of that migraine.
 */
abstract class BaseHealthLogRepository<L : BaseLog, E : BaseLogEntity<E>>(
    protected val migraineService: MigraineService,
    protected val migraineClient: MigraineServiceClient,
    protected val timerStorage: ActiveTimerStorage
) : HealthLogsDataSource {

    abstract val entityClass: Class<E>

    /** Told when a timer is stored and when it is cleared (the medication timer's notification). */
    private val timerListener: MedicationLogListener by DependencyInjection.inject(MedicationLogListener::class.java)

    protected abstract fun matchesLog(log: BaseLog, npcId: String): Boolean

    protected abstract fun toEntity(log: BaseLog): BaseLogEntity<*>

    protected abstract fun toLog(entity: BaseLogEntity<*>, hasActiveTimer: Boolean): BaseLog

    @Suppress("UNCHECKED_CAST")
    private fun toTypedLog(entity: E): L = toLog(entity, timerStorage.hasTimer(entity.clientId)) as L

    /** The log with this client id, or null when none is stored. */
    suspend fun getLog(logId: String): L? = withContext(Dispatchers.IO) {
        migraineService.getLogById(logId, entityClass)?.let { toTypedLog(it) }
    }

    /** All logs of the migraine with this client id. */
    suspend fun getLogs(migraineId: String): List<L> = withContext(Dispatchers.IO) {
        migraineService.getLogsByMigraineId(migraineId, entityClass).orEmpty().map { toTypedLog(it) }
    }

    /** The logs of the migraine that belong to the item with client id [npcId]. */
    suspend fun getLogs(migraineId: String, npcId: String): List<L> =
        getLogs(migraineId).filter { matchesLog(it, npcId) }

    /**
     * Creates or updates the log. A timer log with an active timer becomes the active timer of its
     * item.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun saveLog(log: L) {
        // A new log is stored under a client id of its own, under which its timer is kept.
        val saved = withContext(Dispatchers.IO) {
            migraineService.createOrUpdateLog(toEntity(log) as E).entity
        }
        if (log is TimerLog && log.hasActiveTimer) {
            timerStorage.putTimer(log.npcId ?: log.clientId, saved.clientId)
            timerListener.onTimerStarted(log)
        }
    }

    suspend fun stopTimer(logId: String) {
        val log = getLog(logId)
        timerStorage.removeTimer(logId)
        if (log is TimerLog && log.hasActiveTimer) {
            timerListener.onTimerStopped(log)
        }
    }

    override suspend fun deleteLog(logId: String): Any? {
        withContext(Dispatchers.IO) {
            migraineService.deleteLogById(logId, entityClass)
        }
        stopTimer(logId)
        return Unit
    }

    /** Deletes the logs of the migraine that belong to the item with client id [npcId]. */
    suspend fun deleteLogs(migraineId: String, npcId: String) {
        getLogs(migraineId, npcId).forEach { deleteLog(it.clientId) }
    }

    override suspend fun fetchLog(logId: String): Any? = getLog(logId)

    /**
     * Replaces the stored log [logId] by [data], the JSON form of its entity. Returns the stored
     * log, or null when no log [logId] is stored.
     */
    override suspend fun updateLog(logId: String, data: String): Any? {
        if (getLog(logId) == null) {
            return null
        }
        val entity = Gson().fromJson(data, entityClass)
        entity.clientId = logId
        withContext(Dispatchers.IO) {
            migraineService.createOrUpdateLog(entity)
        }
        return getLog(logId)
    }

    override suspend fun getLogsByMigraineIdAndNpcId(migraineId: String, npcId: String): List<BaseLog> =
        getLogs(migraineId, npcId)

    override suspend fun getLogsByMigraineId(migraineId: String): List<BaseLog> = getLogs(migraineId)

    override suspend fun deleteLogsByMigraineId(migraineId: String): Any? {
        getLogs(migraineId).forEach { deleteLog(it.clientId) }
        return Unit
    }
}
