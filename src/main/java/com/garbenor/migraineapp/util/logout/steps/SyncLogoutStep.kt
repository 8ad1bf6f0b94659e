/*
 * Runs the data-sync part of logout on the IO dispatcher. It starts each third-party logout step
 * concurrently, then prepares the sync manager and pushes local data through migraineService.sync.
 * Non-cancellation failures are stored in processError instead of thrown, so the third-party jobs
 * are still awaited before a result is built. The main sync error takes precedence, then the first
 * failed third-party result, otherwise success.
 */
package com.garbenor.migraineapp.util.logout.steps

import android.content.Context
import com.google.common.base.Throwables
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.util.logout.ExecuteLogoutStepResult
import com.garbenor.migraineapp.util.logout.LogoutAction
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sync.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.ConnectionException
import services.common.SyncFailedException
import services.migraine.MigraineEvent
import services.sleep.SleepEvent
import utils.CollectionHelper
import java.sql.SQLException
import java.util.concurrent.CancellationException

class SyncLogoutStep(
    private val context: Context,
    private val migraineService: MigraineService,
    private val externalTaskLaunchingScope: CoroutineScope,
    private val thirdPartySyncSteps: List<LogoutAction>,
) : LogoutAction {

    override suspend fun logout(): ExecuteLogoutStepResult =
        withContext(Dispatchers.IO) {
            // These async jobs are children of the withContext scope, so they run alongside the
            // main sync and are cancelled with it.
            val additionalSyncJobs =
                thirdPartySyncSteps.map { step ->
                    async { step.logout() }
                }
            var processError: Exception? = null
            try {
                SyncManager.Companion.getInstance().prepareForLogout()

                val isSynced =
                    try {
                        // ensureActive makes a cancellation during the sync call surface here
                        // instead of the sync result being used.
                        migraineService.sync(false, false).also {
                            ensureActive()
                        }
                    } catch (e: Exception) {
                        // Cancellation is rethrown so it is never classified as a sync error.
                        if (e is CancellationException) throw e

                        // An SQLException anywhere in the cause chain counts as synced, and logout
                        // proceeds.
                        val rootException: Throwable? = Throwables.getRootCause(e)
                        if (rootException is SQLException) {
                            true // database errors are treated as a completed sync
                        } else if (e is SyncFailedException) {
                            val classesInCollection =
                                CollectionHelper.classesInCollection(e.unacceptedEntities ?: emptyList())
                            // For example, one unaccepted MigraineEvent gives a count of 1 > 0.
                            // That starts a server sync in the external scope, which outlives this
                            // call, then throws a message listing each entity's class and
                            // serverId. Unaccepted entities of other classes rethrow the original
                            // exception.
                            if (classesInCollection.count(MigraineEvent::class.java) +
                                classesInCollection.count(SleepEvent::class.java) > 0
                            ) {
                                externalTaskLaunchingScope.launch(Dispatchers.IO) {
                                    // Resolve sync conflict
                                    migraineService.syncServerData(true)
                                }

                                val protocolRequiredEntities =
                                    e.unacceptedEntities.joinToString { "${it.javaClass.simpleName} serverId: ${it.serverId}" }
                                throw SyncFailedException("User have conflicts when syncing data TO backend: $protocolRequiredEntities")
                            }
                            throw e
                        } else {
                            throw e
                        }
                    }
                // A false sync result becomes ConnectionException when offline, otherwise
                // SyncFailedException.
                if (!isSynced) {
                    if (DeviceInfo.getDeviceInfoFetcher(context).isOffline) {
                        throw ConnectionException()
                    }
                    throw SyncFailedException("User have conflicts when syncing data to backend during logout")
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                processError = e
            }
            // This waits for every third-party job whether or not the main sync failed.
            val results = additionalSyncJobs.awaitAll()
            processError?.let { ExecuteLogoutStepResult.failure(it) }
                ?: results.firstOrNull { !it.isSuccessful } ?: ExecuteLogoutStepResult.success()
        }
}
