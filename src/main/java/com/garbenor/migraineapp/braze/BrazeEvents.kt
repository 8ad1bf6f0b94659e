/*
 * Pushes the stored patient profile to Braze on a background IO coroutine and returns at once.
 */
package com.garbenor.migraineapp.braze

import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.tracking.BrazeTrackingUtil
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Keeps the Braze user (its id and attributes) in step with the logged-in patient. */
object BrazeEvents {
    /**
     * With SupervisorJob, one failed launch does not cancel the scope, so later syncUser calls
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val tracker by lazy { BrazeTrackingUtil() }

    @JvmStatic
    fun syncUser() {
        scope.launch {
            try {
                // When no profile is stored, the coroutine ends without any update.
                val patient = MigraineServiceFactory.migraineService.userProfile ?: return@launch
                tracker.updateUser(patient.toAnalyticsUser())
            } catch (e: Exception) {
                // Failures are only logged, so callers never see them.
                MainApplication.logException(BrazeEvents::class.java.simpleName, e)
            }
        }
    }
}
