/*
 * Uploads a profile image for the current user on a background coroutine, reporting progress
 * through a listener and the outcome through a callback on the main thread. The client returns the
 * updated patient record, which is wrapped in a SyncResult and stored locally before a successful
 * result carrying the image URL is built. Any failure other than cancellation is logged and turned
 * into an unsuccessful result with a null URL. uploadProfileImageAwait runs the same flow for
 * suspending callers.
 */
package com.garbenor.service.buddy

import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import services.migraine.SyncResult
import services.migraine.rest.client.migraine.MigraineServiceClient
import di.DependencyInjection

object ProfileImageUploader : CoroutineScope {

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope and with it later uploads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val migraineServiceClient: MigraineServiceClient by DependencyInjection.inject(MigraineServiceClient::class.java)
    private val migraineService: MigraineService by DependencyInjection.inject(MigraineService::class.java)

    @JvmStatic
    fun uploadProfileImage(
        file: File,
        progressListener: IndexListener,
        uploadingResultCallback: UploadingResultCallback
    ) {
        launch(Dispatchers.IO) {
            val result = try {
                val userId = MigraineServiceFactory.migraineService.userId
                val icon = migraineServiceClient.uploadProfileImage(userId, file) { progressIndex ->
                    progressListener.onIndexChanged(progressIndex.toInt())
                }
                val syncResult = SyncResult()
                syncResult.patient = icon
                migraineService.storeSyncResult(syncResult, true, false)
                UploadingResult(true, icon.profileImageUrl)
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends without a result and the callback
                // is never invoked.
                if (e is CancellationException) {
                    throw e
                } else {
                    MainApplication.Companion.logException("ProfileImageUploader", e)
                    UploadingResult(false, null)
                }
            }
            // Switching to the main dispatcher lets the callback touch UI state directly.
            withContext(Dispatchers.Main) {
                uploadingResultCallback.onResult(result)
            }
        }
    }

    /**
     * The upload is launched in this object's scope, so cancelling the caller does not stop it;
     * the late result is dropped by the continuation callback.
     */
    suspend fun uploadProfileImageAwait(file: File): UploadingResult = suspendCancellableCoroutine { cont ->
        uploadProfileImage(file, NoOpProgressListener, ContinuationUploadCallback(cont))
    }

    interface UploadingResultCallback {
        fun onResult(result: UploadingResult)
    }

    data class UploadingResult(val isSuccessful: Boolean, val imageUrl: String?)
}
