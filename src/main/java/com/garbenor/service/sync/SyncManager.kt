/*
 * Pulls the patient's migraine, sleep and health-log data from the server into local storage in
 * one background coroutine, and publishes progress through SyncStateHolder. syncData launches
 * runSync on the IO dispatcher, at most one run at a time. runSync first pushes local data and
 * runs several side syncs. It then loads the last migraine, fetches what changed since
 * lastSyncTime, and pages backwards through older data. The sync times are kept in
 * settingsRepository through key properties, so paging resumes across runs. createInstance must
 * run before the companion's instance is first read.
 */
package com.garbenor.service.sync

import android.content.Context
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import com.garbenor.service.healthlogs.PainIntensityLogRepository
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.migraine.impl.settings.keyProperty
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.ConnectionException
import org.koin.java.KoinJavaComponent
import services.migraine.rest.client.migraine.MigraineServiceClient

class SyncManager private constructor(private val context: Context, private val serviceClient: MigraineServiceClient) : CoroutineScope {

    private constructor(args: Companion.InstanceArgs) : this(args.getContext(), args.getMigraineServiceClient())

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later syncData
     * calls can still launch.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val settingsRepository: SettingsRepository by lazy { SettingsRepositoryFactory.instance }
    /**
     * The server time up to which syncTimeGap has pulled changed migraines and sleeps; its own key,
     * apart from MigraineServiceImpl's "lastSyncTime" of the profile data sync.
     */
    private var lastSyncTime: Long by settingsRepository.keyProperty("lastGapSyncTime", 0L)
    /**
     * Set to the wall-clock time when a run gets past the paging loop; only prepareForLogout
     * clears it.
     */
    private var lastSuccessfulSyncTime: Long by settingsRepository.keyProperty("lastSuccessSyncTime", 0L)
    /**
     * The oldest server time paged so far. A later run resumes paging from it; 0 means paging
     * starts from the last migraine's syncTime.
     */
    private var recentSyncTime: Long by settingsRepository.keyProperty("recentSyncTime", 0L)
    private var patientId: Long by settingsRepository.keyProperty("patientId", -1L)
    /**
     * Local clock minus server syncTime: a local time of 1_000_500 and a server time of 1_000_000
     * give 500.
     */
    private var syncOffset: Long by settingsRepository.keyProperty("syncOffset", 0L)
    private val migraineService: MigraineService by lazy { MigraineServiceFactory.migraineService }
    val syncStateHolder = SyncStateHolder()

    /**
     * At most one callback is held; a later whenCompleted replaces it. notifyCompleted runs it on
     * Main and then clears it.
     */
    private var completionCallback: SyncCompletionCallback? = null
    private var onSyncNetworkErrorCallback: OnSyncNetworkErrorCallback? = null
    /**
     * Set by notifyCompleted and reset at several steps of runSync. While it is true,
     * whenCompleted fires at once instead of waiting.
     */
    private var syncFinished = false
    /**
     * Non-null from syncData's launch until runSync's finally block; syncData checks it to refuse
     * overlapping runs.
     */
    private var syncJob: Job? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val hasLastSyncTime: Boolean
        get() = lastSyncTime > 0L

    fun interface SyncCompletionCallback {
        fun onCompleted()
    }

    interface OnDataLoadedHandler

    interface OnSyncNetworkErrorCallback

    interface SyncEventListener {
        fun onSyncStarted()

        fun onSyncFailed()

        fun onSyncCompleted() {
        }
    }

    /**
     * If a completion has already happened, runs the callback now and consumes the flag; otherwise
     * stores the callback for notifyCompleted.
     */
    fun whenCompleted(callback: SyncCompletionCallback) {
        if (syncFinished) {
            callback.onCompleted()
            syncFinished = false
        } else {
            this.completionCallback = callback
        }
    }

    /**
     * getState, getPreviousState and setState are synchronized on the holder. The listener is
     * called inside setState, on whatever thread sets the state, which for runSync is a background
     * thread.
     */
    class SyncStateHolder {
        private var currentState: SyncState = SyncState.IDLE
        private var previousState: SyncState = currentState
        private var listener: StateChangeListener? = null

        /** A null listener stops the notifications. */
        fun setListener(listener: StateChangeListener?) {
            this.listener = listener
        }

        fun getCurrentState(): SyncState = getState()

        @Synchronized
        fun getPreviousState(): SyncState {
            return previousState
        }

        @Synchronized
        fun getState(): SyncState {
            return currentState
        }

        @Synchronized
        fun setState(state: SyncState) {
            // Setting the same state twice leaves previousState equal to currentState.
            previousState = currentState
            currentState = state
            StringBuilder().append("State: ").append(state)
            listener?.onStateChanged(state, previousState)
        }

        fun interface StateChangeListener {
            fun onStateChanged(currentState: SyncState, previousState: SyncState)
        }
    }

    /**
     * Clears syncJob and sets IDLE right away, so a following syncData is not refused by its
     * guard.
     */
    fun cancelSync() {
        syncJob?.cancel()
        syncJob = null
        syncStateHolder.setState(SyncState.IDLE)
    }

    fun syncData() {
        // Returns silently unless there is no job and the state is IDLE. runSync's finally clears
        // syncJob directly but sets IDLE in a separately launched coroutine, so both must have
        // happened before a new run starts.
        if (syncJob != null || syncStateHolder.getState() != SyncState.IDLE) {
            return
        }
        syncFinished = false
        syncJob = launch(Dispatchers.IO) { runSync() }
    }

    fun getStateMonitor(): SyncStateHolder = syncStateHolder

    fun getSyncStatus(): SyncStateHolder = syncStateHolder

    /**
     * Starts a sync unless one runs; the callback, if given, runs once it has loaded the data
     * changed since the last sync (see whenCompleted).
     */
    @JvmOverloads
    fun startSync(onCompleted: SyncCompletionCallback? = null) {
        // The callback is registered before syncData. If a run is already going, syncData returns
        // and the callback waits for that run's notifyCompleted.
        onCompleted?.let { whenCompleted(it) }
        syncData()
    }

    @JvmOverloads
    fun sync(onCompleted: SyncCompletionCallback? = null) = startSync(onCompleted)

    /** A sync the user asked for. */
    fun requestSync() = syncData()

    /**
     * A new login: the paging keys of any earlier account are dropped, so the next sync loads this
     * patient's data from the start.
     */
    fun onLogin() {
        // Unlike prepareForLogout, keeps lastSuccessfulSyncTime.
        cancelSync()
        lastSyncTime = 0L
        recentSyncTime = 0L
    }

    /** Stops a running sync and forgets the sync times, before the local data is cleared. */
    fun prepareForLogout() {
        cancelSync()
        lastSyncTime = 0L
        recentSyncTime = 0L
        lastSuccessfulSyncTime = 0L
    }

    // Runs in the scope of the launched sync job, so cancellation checks and follow-up launches use that job.
    private suspend fun CoroutineScope.runSync() {
        // PRE_SYNC covers the push steps and the first page. SYNCING is set only once a second
        // page is requested.
        syncStateHolder.setState(SyncState.PRE_SYNC)
        try {
            try {
                val success = migraineService.sync(false, false)
                StringBuilder().append("Syncing local data to server finished. Success = ").append(success)
            } catch (ex: Exception) {
                // Cancellation is rethrown so cancelSync can stop the run; every other failure is
                // logged and the run moves on.
                if (ex is CancellationException) throw ex
                MainApplication.w("SyncManager", ex)
            }
            // Throws CancellationException if the job was cancelled between steps. The outer catch
            // hands it to handleSyncError, which rethrows it, and the finally block still runs.
            ensureActive()

            try {
                migraineService.registerRemoteNotifications()
            } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                MainApplication.w("SyncManager", ex)
            }
            ensureActive()

            // The doctor appointments on the server, before their reminder is rescheduled below.
            try {
                KoinJavaComponent.get<ReportSharingRepository>(ReportSharingRepository::class.java).syncDoctorShareRequests()
            } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                MainApplication.w("SyncManager", ex)
            }
            ensureActive()

            // The health logs on the server, those logged on other devices among them.
            try {
                // The four repositories share one try, so a throw from one skips the ones after it
                // for this run.
                KoinJavaComponent.get<PainIntensityLogRepository>(PainIntensityLogRepository::class.java).syncLogs()
                KoinJavaComponent.get<SymptomVariationLogRepository>(SymptomVariationLogRepository::class.java).syncLogs()
                KoinJavaComponent.get<MedicationIntakeLogRepository>(MedicationIntakeLogRepository::class.java).syncLogs()
                KoinJavaComponent.get<ReliefEntryLogRepository>(ReliefEntryLogRepository::class.java).syncLogs()
            } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                MainApplication.w("SyncManager", ex)
            }
            ensureActive()

            // Used as the paging start and lastSyncTime seed if syncLastMigraine fails.
            var lastMigraineSyncTime = currentTimeUTC()
            var lastMigraineLoadedSuccessfully = false

            try {
                syncFinished = false
                lastMigraineSyncTime = syncLastMigraine()

                migraineService.cancelAndRescheduleDoctorAppointmentNotification()

                // Only reached when syncLastMigraine and the reschedule both succeed.
                syncOffset = System.currentTimeMillis() - lastMigraineSyncTime
                // Makes the first stored page of the loop below count as a later page, because
                // syncLastMigraine already stored the first result.
                lastMigraineLoadedSuccessfully = true
            } catch (ex: Exception) {
                // With true, network errors still set NO_NETWORK, but other errors do not set
                // ERROR, and the run continues to the gap fetch and paging.
                handleSyncError(ex, true)
            } finally {
                withContext(Dispatchers.Main) {
                    syncFinished = false
                }
            }

            // Example: with recentSyncTime 0 and a last-migraine syncTime of 5000, paging starts
            // at 5000; with recentSyncTime 3000 it resumes at 3000.
            var syncToTime = recentSyncTime.takeIf { it > 0L } ?: lastMigraineSyncTime
            StringBuilder().append("syncToTime = ").append(syncToTime)
            val userId = patientId
            try {
                syncTimeGap(lastMigraineSyncTime, userId)
            } catch (ex: Exception) {
                handleSyncError(ex, true)
                // Seeds lastSyncTime when the gap fetch failed before any time was recorded, so
                // the next run takes the gap-fetch path.
                if (!hasLastSyncTime) {
                    lastSyncTime = lastMigraineSyncTime
                }
            }

            var loadMore = false
            var syncLoopStartedAgain = false
            // Only the first page stores sleeps; from the second page on, storeSleeps is false.
            var storeSleeps = true
            while (true) {
                // Runs once, on entering the second page.
                if (loadMore && !syncLoopStartedAgain) {
                    syncStateHolder.setState(SyncState.SYNCING)
                    withContext(Dispatchers.Main) {
                        syncFinished = false
                    }
                    syncLoopStartedAgain = true
                    storeSleeps = false
                }
                ensureActive()
                val result = serviceClient.syncModified(userId, 0L, syncToTime, 30L)
                val migraineCount = result.migraineEvents.size
                val sleepCount = result.sleepEvents.size
                StringBuilder().append("Loaded ").append(migraineCount)
                    .append(" migraines and ").append(sleepCount)
                    .append(" sleeps! \n").append(result)
                ensureActive()
                // Only the first stored page is flagged; later pages are appended.
                val isFirstResult = !lastMigraineLoadedSuccessfully
                lastMigraineLoadedSuccessfully = true
                migraineService.storeSyncResult(result, isFirstResult, storeSleeps)
                ensureActive()
                val nextSyncTime = result.mostOlderTime
                StringBuilder().append("Actual sync iteration end! next syncToTime = ").append(nextSyncTime)
                // Example: syncToTime 5000 and mostOlderTime 3000 set recentSyncTime to 3000, and
                // the loop goes on if hasAllRequiredData(30) holds. A mostOlderTime of 5000 or -1
                // stops the loop and leaves recentSyncTime as it was.
                val continueLoading = syncToTime != nextSyncTime && nextSyncTime != -1L
                if (continueLoading) {
                    // Saved even when the loop then stops on hasAllRequiredData, so the next run
                    // starts from this older time.
                    recentSyncTime = nextSyncTime
                    syncToTime = nextSyncTime
                }
                if (continueLoading && result.hasAllRequiredData(30)) {
                    loadMore = true
                    continue
                } else {
                    break
                }
            }

            // Not reached if a page request throws; that exception goes to the outer catch and
            // sets ERROR or NO_NETWORK.
            lastSuccessfulSyncTime = System.currentTimeMillis()
            migraineService.checkAndTrimDatabase()
            // A run that loaded a single page goes from PRE_SYNC straight to IDLE without SUCCESS.
            if (syncLoopStartedAgain) {
                syncStateHolder.setState(SyncState.SUCCESS)
            }
        } catch (ex: Exception) {
            handleSyncError(ex)
        } finally {
            // syncJob is cleared at once. The callback reset and the IDLE state run in child
            // coroutines of the sync job's scope.
            syncJob = null
            launch(Dispatchers.Main) {
                onSyncNetworkErrorCallback = null
            }
            launch(Dispatchers.IO) {
                syncStateHolder.setState(SyncState.IDLE)
            }
        }
    }

    /**
     * syncLastMigraineOnly selects the softer handling used for the last-migraine and gap steps.
     */
    private suspend fun handleSyncError(ex: Exception, syncLastMigraineOnly: Boolean = false) {
        // Rethrown so cancellation keeps propagating and runSync's finally block runs.
        if (ex is CancellationException) {
            throw ex
        } else if (
            ex is UnknownHostException ||
            ex is SocketTimeoutException ||
            ex is ConnectException ||
            ex is ConnectionException
        ) {
            ex.printStackTrace()
            withContext(Dispatchers.Main) {
                onSyncNetworkErrorCallback = null
            }
            // Set whatever syncLastMigraineOnly is.
            syncStateHolder.setState(SyncState.NO_NETWORK)
        } else {
            ex.printStackTrace()
            MainApplication.w("SyncManager", ex)
            // With syncLastMigraineOnly true, the state is left as it was.
            if (!syncLastMigraineOnly) {
                syncStateHolder.setState(SyncState.ERROR)
            }
        }
    }

    /**
     * Loads the server's latest migraine and always stores the result as a first result. If the
     * local copy has the same or a newer lastModifiedTime (server 200, local 300), the migraine
     * list is emptied, but the rest of the result is still stored. Returns the server's syncTime,
     * which runSync uses for the paging start and syncOffset.
     */
    private fun syncLastMigraine(): Long {
        val result = serviceClient.getLastMigraine(patientId)
        StringBuilder().append("Last migraine loaded! ").append(result)
        val serverMigraine = result.migraineEvents?.firstOrNull()
        if (serverMigraine != null) {
            val savedMigraine = migraineService.getMigraineByServerId(serverMigraine.serverId)
            if (savedMigraine == null || serverMigraine.lastModifiedTime > savedMigraine.lastModifiedTime) {
                migraineService.storeSyncResult(result, true, true)
            } else {
                result.migraineEvents = emptyList()
                migraineService.storeSyncResult(result, true, true)
            }
        } else {
            migraineService.storeSyncResult(result, true, true)
        }
        return result.syncTime
    }

    /**
     * After the first run, fetches everything changed since lastSyncTime and moves lastSyncTime to
     * the server's syncTime. Either way the completion callback then runs: on the first run the
     * last migraine is loaded and the paging loop loads the rest.
     */
    private suspend fun syncTimeGap(syncToTime: Long, patientId: Long) {
        // First run, or after login or logout: records the paging start as the gap point and
        // completes without a gap fetch.
        if (!hasLastSyncTime) {
            lastSyncTime = syncToTime
            notifyCompleted()
            return
        }

        // -1L is passed for the last two arguments here, in contrast to the paging call's
        // syncToTime and 30L.
        val result = serviceClient.syncModified(patientId, lastSyncTime, -1L, -1L)

        StringBuilder().append("result = ").append(result)
        migraineService.storeSyncResult(result, false, true)

        // lastSyncTime moves only after storing succeeded. If the fetch or store throws, the old
        // lastSyncTime stays, and the next run fetches the same range again.
        notifyCompleted()

        lastSyncTime = result.syncTime
        syncOffset = System.currentTimeMillis() - result.syncTime
    }

    private suspend fun notifyCompleted() {
        // Runs on Main, so it does not interleave with other Main-dispatched updates of the
        // callback and flag.
        withContext(Dispatchers.Main) {
            completionCallback?.onCompleted()
            completionCallback = null
            syncFinished = true
        }
    }

    companion object {
        /**
         * Set by createInstance and read once, when the lazy instance is first built. Later
         * createInstance calls replace the args, but still return the first instance.
         */
        private var instanceArgs: InstanceArgs? = null

        @JvmStatic
        val instance: SyncManager by lazy {
            SyncManager(instanceArgs!!)
        }

        /** The same instance, for Kotlin callers that use the getter form. */
        @JvmName("instanceOf")
        fun getInstance(): SyncManager = instance

        fun getSyncManager(): SyncManager = instance

        /**
         * Called by the Application on start: builds the instance and, when a patient is logged
         * in, starts a sync.
         */
        @JvmStatic
        fun start(context: Context) {
            val manager = createInstance(context)
            // patientId stays -1 until set, so no sync starts when nobody is logged in.
            if (manager.patientId > 0L) {
                manager.syncData()
            }
        }

        @JvmStatic
        fun createInstance(context: Context): SyncManager {
            // The client of the live Retrofit 2 stack (services.migraine.rest.client.di).
            val serviceClient: MigraineServiceClient = KoinJavaComponent.get(MigraineServiceClient::class.java)

            instanceArgs = InstanceArgs(context, serviceClient)
            return instance
        }

        class InstanceArgs(
            private val context: Context,
            private val migraineServiceClient: MigraineServiceClient
        ) {
            fun getContext(): Context {
                return context
            }

            fun getMigraineServiceClient(): MigraineServiceClient {
                return migraineServiceClient
            }
        }
    }
}
