/*
 * Copies Health Connect records changed in the last thirty days into the app's writers and
 * repository, one record type at a time, and reports progress through a channel. syncData checks
 * the remote flag, the connection state and that no job is running, then launches one background
 * job. That job first compares a permission snapshot with the stored one, then calls
 * readAndStoreRecords for each record type. The helper keeps a last-modified watermark for each
 * type in HealthConnectPrefs, so only records changed since the previous run are passed on. The
 * syncJob field blocks overlapping runs until the job's finally block clears it.
 */
package com.garbenor.service.healthconnect

import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.MenstruationPeriodRecord
import androidx.health.connect.client.records.Record
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.HealthRecordMapper
import com.garbenor.migraineapp.util.RemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

class AsyncHealthConnectDataUpdater(
    private val healthConnectManager: HealthConnectManager,
    private val healthConnectStorage: HealthConnectPrefs,
    private val fitnessRepository: HealthConnectDataSource,
    private val sleepRecordsProcessor: SleepSessionWriter,
    private val menstruationRecordsProcessor: MenstruationPeriodWriter
) : CoroutineScope {

    /**
     * A SupervisorJob keeps the scope usable after a failing child, so later syncData calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override val coroutineContext: CoroutineContext = scope.coroutineContext

    private var syncJob: Job? = null
    /**
     * Conflated: send never suspends, and a slow collector sees only the newest state, e.g.
     * SyncStarted may be replaced by SyncFinished before it is read.
     */
    private val syncChannel = Channel<SyncState>(Channel.CONFLATED)

    private suspend fun havePermissionsChanged(): Boolean {
        // Sorting makes the string independent of set order: granted {b, a} and {a, b} both give
        // "a,b".
        val newPermissions = healthConnectManager.getGrantedPermissions()
            .sorted()
            .joinToString(",")

        val existingPermissions = healthConnectStorage.getPermissionSnapshot()
        // With no stored snapshot, the first run counts as changed.
        if (existingPermissions == null || existingPermissions != newPermissions) {
            healthConnectStorage.setPermissionSnapshot(newPermissions)

            return true
        }

        return false
    }

    private suspend fun <R : Record> readAndStoreRecords(
        kClass: KClass<R>,
        rangeStart: Instant,
        rangeEnd: Instant,
        process: suspend (List<R>) -> Unit
    ) {
        val lastRecordTime = healthConnectStorage.getLastModifiedTime(kClass)
        // isAfter is strict, so a record whose time equals the stored watermark is skipped.
        val records = healthConnectManager.readRecords(kClass, rangeStart, rangeEnd)
            .filter { it.metadata.lastModifiedTime.isAfter(lastRecordTime) }
        if (records.isEmpty()) return

        // The watermark is saved only after process returns, so if it throws, the same records are
        // read again next run.
        process(records)

        // reduce cannot fail here because the empty case returned above; it keeps the latest time.
        val newLastRecordTime = records
            .map { it.metadata.lastModifiedTime }
            .reduce { one, other ->
                if (one < other) {
                    other
                } else {
                    one
                }
            }

        healthConnectStorage.setLastModifiedTime(kClass, newLastRecordTime)
    }

    fun getSyncChannel(): ReceiveChannel<SyncState> = syncChannel

    fun syncData() {
        val conditionsMet = (
                RemoteConfig.isHealthConnectEnabled() &&
                        healthConnectStorage.isConnected() &&
                        syncJob == null
                )

        if (!conditionsMet) return

        // LAZY start ensures syncJob is assigned before the body can reach finally and reset it to
        // null.
        syncJob = launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
            try {
                if (havePermissionsChanged()) {
                    fitnessRepository.deleteRecords(healthConnectManager.getGrantedPermissions().toList())
                }

                // With no permissions the job ends without sending any state; finally still clears
                // syncJob.
                if (healthConnectManager.getGrantedPermissions().isEmpty()) return@launch

                syncChannel.send(SyncState.SyncStarted)

                // Read the data from the past month
                val endTime = Instant.now()
                // Records older than thirty days are never read, even if modified after the
                // watermark.
                val startTime = endTime.minus(30, ChronoUnit.DAYS)

                readAndStoreRecords(SleepSessionRecord::class, startTime, endTime) { records ->
                    sleepRecordsProcessor.writeSleepSessions(records)
                }

                readAndStoreRecords(MenstruationPeriodRecord::class, startTime, endTime) { records ->
                    menstruationRecordsProcessor.writeMenstruationPeriods(records)
                }

                readAndStoreRecords(ExerciseSessionRecord::class, startTime, endTime) { records ->
                    val events = records.map { HealthRecordMapper.toEvent(it) }
                    fitnessRepository.readRecords(events)
                }

                readAndStoreRecords(HydrationRecord::class, startTime, endTime) { records ->
                    val events = records.map { HealthRecordMapper.toEvent(it) }
                    fitnessRepository.readRecords(events)
                }

                readAndStoreRecords(HeartRateVariabilityRmssdRecord::class, startTime, endTime) { records ->
                    val events = records.map { HealthRecordMapper.toEvent(it) }
                    fitnessRepository.readRecords(events)
                }

                // Reached only when all five record types finished without an exception.
                healthConnectStorage.setLastSyncDate(Date())

                syncChannel.send(SyncState.SyncFinished)
            } catch (e: Exception) {
                MainApplication.logException(this.javaClass.simpleName, e)
                syncChannel.send(SyncState.SyncError(e))
            }
            finally {
                // Clearing the guard lets the next syncData call start a new run.
                syncJob = null
            }
        }
        syncJob?.start()
    }

    sealed interface SyncState {
        object SyncStarted : SyncState
        object SyncFinished : SyncState
        data class SyncError(val error: Exception) : SyncState
    }

}
