/*
 * Exposes a `report` method to React Native JavaScript that forwards a data string to the named
 * analytics stream. Each call runs as a separate coroutine on this module's own scope, and
 * failures are logged rather than returned to the caller.
 */
package com.garbenor.service.taylemetry

import analytics.kinesis.AnalyticsService
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.migraineapp.controller.MainApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RNTaylemetryHandler(
    reactContext: ReactApplicationContext,
    private val kinesisRepository: AnalyticsService
) : ReactContextBaseJavaModule(
    reactContext
), CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

    companion object {
        /**
         * The name JavaScript uses to look up this module.
         */
        const val MODULE_NAME = "NativeTaylemetryHandler"

        private const val TAG = "RNTaylemetryHandler"
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun report(data: String, streamName: String) {
        // Fire-and-forget on the IO dispatcher: `report` returns before the record is sent, and
        // JavaScript receives no result.
        launch(Dispatchers.IO) {
            try {
                kinesisRepository.sendRecord(data, streamName)
            } catch (ex: Exception) {
                // Send failures are logged here and never reach JavaScript.
                MainApplication.logError(TAG, ex)
            }
        }
    }
}
