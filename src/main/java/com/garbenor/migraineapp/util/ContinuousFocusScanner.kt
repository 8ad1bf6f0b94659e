/*
 * A barcode scanner view that puts the camera into continuous-picture focus before the preview
 * starts. It turns on the library's own autofocus only when setting that mode threw.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.hardware.Camera
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ContinuousFocusScanner(context: Context) : ZXingScannerView(context) {

    private var focusModeUnsupported = false

    /**
     * The requested state is ignored, so autofocus is enabled only after continuous focus was
     * rejected.
     */
    override fun setAutoFocus(state: Boolean) {
        super.setAutoFocus(focusModeUnsupported)
    }

    override fun setupCameraPreview(cameraWrapper: CameraWrapper) {
        val params = cameraWrapper.mCamera.parameters
        if (null != params) {
            // This must run before super.setupCameraPreview so that the preview starts with the
            // chosen mode and the flag is already set when autofocus is applied.
            try {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                cameraWrapper.mCamera.parameters = params
            } catch (ex: Exception) {
                focusModeUnsupported = true
            }

        }
        super.setupCameraPreview(cameraWrapper)
    }
}
