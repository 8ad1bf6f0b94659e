/*
 * Defers fitness server updates until the device has network access, using WorkManager one-time
 * work. The companion's enqueue functions pack each request into input Data under the private
 * keys. doWork reads the same keys and replays the call through the injected FitnessClient and
 * MigraineService. A ConnectionException during the replay returns retry, so WorkManager
 * reschedules with exponential backoff. Any other exception is logged and ends the work as failed.
 */
package com.garbenor.service.healthconnect

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import di.DependencyInjection
import java.util.concurrent.TimeUnit
import services.common.ConnectionException
import services.migraine.rest.client.fitness.FitnessClient

class FitnessWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    companion object {
        private const val KEY_WORK_TYPE = "key_work_type"
        private const val KEY_IS_CONNECTED = "key_is_connected"
        private const val KEY_PERMISSIONS = "key_permissions"

        /**
         * Shared by both enqueue functions, so both kinds of update get the same network
         * constraint and backoff.
         */
        private fun enqueueWork(context: Context, data: Data) {

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val fitnessWork = OneTimeWorkRequestBuilder<FitnessWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.MINUTES)
                .build()

            // Each kind of update has its own unique name with REPLACE, so a new enqueue cancels
            // only a pending request of the same kind. Only the latest request of each kind is sent.
            val workName = if (data.getString(KEY_WORK_TYPE) == WorkType.UPDATE_PERMISSION.name) {
                "update_permission"
            } else {
                "update_connection_status"
            }
            WorkManager.getInstance(context).enqueueUniqueWork(
                workName,
                ExistingWorkPolicy.REPLACE,
                fitnessWork
            )
        }

        fun enqueueConnectionStatusUpdate(
            context: Context,
            isConnected: Boolean,
            permissions: List<String>
        ) {
            val data = workDataOf(
                KEY_WORK_TYPE to WorkType.UPDATE_CONNECTION_STATUS.name,
                KEY_IS_CONNECTED to isConnected,
                KEY_PERMISSIONS to permissions.toTypedArray()
            )

            enqueueWork(context, data)
        }

        fun enqueuePermissionUpdate(context: Context, permissions: List<String>) {
            val data = workDataOf(
                KEY_WORK_TYPE to WorkType.UPDATE_PERMISSION.name,
                KEY_PERMISSIONS to permissions.toTypedArray()
            )

            enqueueWork(context, data)
        }
    }

    private val fitnessClient: FitnessClient by DependencyInjection.inject(FitnessClient::class.java)
    private val migraineService: MigraineService by DependencyInjection.inject(MigraineService::class.java)

    override suspend fun doWork(): Result {
        // A missing type key makes requireNotNull throw, and an unknown name makes valueOf throw.
        // Both happen before the try, so the catch blocks below do not turn them into failure.
        val workTypeString = requireNotNull(inputData.getString(KEY_WORK_TYPE))
        val workType = WorkType.valueOf(workTypeString)

        try {
            when (workType) {
                WorkType.UPDATE_PERMISSION -> fitnessClient.updatePermissions(
                    migraineService.userId,
                    inputData.getStringArray(KEY_PERMISSIONS)?.toList() ?: emptyList()
                )
                WorkType.UPDATE_CONNECTION_STATUS -> fitnessClient.updateConnectionStatus(
                    migraineService.userId,
                    inputData.getBoolean(KEY_IS_CONNECTED, false),
                    inputData.getStringArray(KEY_PERMISSIONS)?.toList() ?: emptyList()
                )
            }
        } catch (e: ConnectionException) {
            // A retry is not logged. WorkManager reruns the work under the same network constraint
            // after the backoff delay.
            return Result.retry()
        } catch (e: Exception) {
            MainApplication.logException(FitnessWorker::class.java.simpleName, e)
            return Result.failure()
        }

        return Result.success()
    }

    /**
     * The constant names are stored in persisted input Data and decoded with valueOf, so renaming
     * one breaks work that is already queued.
     */
    private enum class WorkType {
        UPDATE_PERMISSION,
        UPDATE_CONNECTION_STATUS
    }
}
