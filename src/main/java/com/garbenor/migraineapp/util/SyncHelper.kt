/*
 * Runs the migraine service's sync off the main thread and skips a new request while an earlier
 * one is still marked running. Both public entry points call startSync, which sets a shared flag
 * and launches on the main dispatcher. syncInBackground then does the service calls on the IO
 * dispatcher.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import sync.SyncCallback
import app.resources.R
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object SyncHelper : CoroutineScope {

    /**
     * This is set before launching and cleared on both success and failure, so a failed sync does
     * not block later requests.
     */
    private var isSyncing = false
    /**
     * Launched blocks, the flag reset and listener calls all run on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    // Starts a sync unless one is already running; the listener is told when it is skipped or done.
    private fun startSync(
        activity: Activity,
        suppressSyncErrors: Boolean, isAsync: Boolean,
        fileUri: String?,
        listener: SyncCallback
    ) {
        if (isSyncing.not()) {
            isSyncing = true
            launch {
                try {
                    syncInBackground(suppressSyncErrors, isAsync)
                    isSyncing = false
                    listener.onSuccess()
                } catch (e: Exception) {
                    // On failure the listener gets no call, and the error goes to ErrorHandler
                    // with the sync error message.
                    isSyncing = false
                    ErrorHandler.handleError(
                        activity,
                        e,
                        false,
                        activity.getString(R.string.syncErrorMessage)
                    )
                }
            }
        } else
            listener.onSkipped()
    }

    private suspend fun syncInBackground(
        suppressSyncErrors: Boolean,
        isAsync: Boolean
    ) = withContext(Dispatchers.IO) {
        val migraineService = MigraineServiceFactory.migraineService
        // With no user id above zero, both steps are skipped and the caller still sees success.
        if (migraineService.userId > 0L) {
            // Server data is pulled first, then sync runs with the caller's flags.
            migraineService.syncServerData()
            migraineService.sync(suppressSyncErrors, isAsync)
        }
    }

    @JvmStatic
    fun performFirstSyncData(
        activity: Activity,
        suppressSyncErrors: Boolean, listener: SyncCallback
    ) {
        // The first sync always passes isAsync as false.
        startSync(activity, suppressSyncErrors, false, null, listener)
    }

    @JvmStatic
    fun performSyncData(
        activity: Activity?,
        suppressSyncErrors: Boolean, isAsync: Boolean,
        listener: SyncCallback
    ) {
        // A null activity is reported as skipped, because startSync needs an activity for error
        // handling.
        if (activity != null)
            startSync(activity, suppressSyncErrors, isAsync, null, listener)
        else
            listener.onSkipped()
    }
}
