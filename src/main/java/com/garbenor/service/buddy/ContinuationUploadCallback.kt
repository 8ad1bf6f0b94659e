/*
 * Bridges the upload callback interface to a coroutine by resuming a waiting continuation with the
 * upload result.
 */
package com.garbenor.service.buddy

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ContinuationUploadCallback(
    private val cont: CancellableContinuation<ProfileImageUploader.UploadingResult>
) : ProfileImageUploader.UploadingResultCallback {
    override fun onResult(result: ProfileImageUploader.UploadingResult) {
        // Skips the resume once the waiting coroutine has been cancelled or already resumed.
        if (cont.isActive) {
            cont.resume(result)
        }
    }
}
