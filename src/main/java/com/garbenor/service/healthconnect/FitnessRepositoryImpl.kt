/*
 * Keeps the fitness server and the locally stored connected flag in step for the current user of
 * MigraineService, and uploads Health Connect events through FitnessClient. fetchPendingSync
 * copies the server's connection status into HealthConnectPrefs. writeRecords and deleteRecords
 * push changes to the server and hand the request to FitnessWorker when the call throws
 * ConnectionException. Other exceptions are logged through MainApplication and not rethrown,
 * except in readRecords, which lets them reach the caller.
 */
package com.garbenor.service.healthconnect

import android.content.Context
import com.garbenor.javax.ws.rs.NotFoundException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import healthconnect.HealthConnectEvent
import logging.Logger
import services.common.ConnectionException
import services.migraine.rest.client.fitness.FitnessClient

class FitnessRepositoryImpl(
    private val context: Context,
    private val fitnessClient: FitnessClient,
    private val healthConnectStorage: HealthConnectPrefs,
    private val migraineService: MigraineService
) : HealthConnectDataSource {

    override suspend fun fetchPendingSync() {
        try {
            val connectionStatus = fitnessClient.getConnectionStatus(migraineService.userId)
            healthConnectStorage.setConnected(connectionStatus.isConnected)
        } catch (e: NotFoundException) {
            // A NotFoundException from the status lookup counts as not connected, so the stored
            // flag is cleared instead of keeping its old value.
            healthConnectStorage.setConnected(false)
        } catch (e: Exception) {
            MainApplication.logException(FitnessRepositoryImpl::class.java.simpleName, e)
        }
    }

    override suspend fun writeRecords(isConnected: Boolean, permissions: List<String>) {
        // The flag is stored before the network call, so it holds the caller's value even when the
        // upload fails or is deferred to the worker.
        healthConnectStorage.setConnected(isConnected)
        try {
            fitnessClient.updateConnectionStatus(migraineService.userId, isConnected, permissions)
        } catch (e: ConnectionException) {
            Logger.e(e)
            // Hand the update to the worker, which runs once a network connection is available
            FitnessWorker.enqueueConnectionStatusUpdate(context, isConnected, permissions)
        } catch (e: Exception) {
            MainApplication.logException(FitnessRepositoryImpl::class.java.simpleName, e)
        }
    }

    override suspend fun deleteRecords(permissions: List<String>) {
        try {
            fitnessClient.updatePermissions(migraineService.userId, permissions)
        } catch (e: ConnectionException) {
            Logger.e(e)
            FitnessWorker.enqueuePermissionUpdate(context, permissions)
        } catch (e: Exception) {
            MainApplication.logException(FitnessRepositoryImpl::class.java.simpleName, e)
        }
    }

    override suspend fun readRecords(events: List<HealthConnectEvent>) {
        // Without a try/catch, any upload exception propagates, and nothing is queued for a later
        // retry.
        fitnessClient.saveFitnessEvents(migraineService.userId, events)
    }
}
