/*
 * Asks AdhpSyncBridge to trigger and await a sync as a logout step, with 5_000L passed as
 * timeoutMs, and maps its boolean result to a step result.
 */
package com.garbenor.migraineapp.util.logout.steps

import com.garbenor.migraineapp.util.logout.AdhpSyncBridge
import com.garbenor.migraineapp.util.logout.ExecuteLogoutStepResult
import com.garbenor.migraineapp.util.logout.LogoutAction
import services.common.SyncFailedException

class AdhpSyncLogoutStep : LogoutAction {
    override suspend fun logout(): ExecuteLogoutStepResult {
        val success = AdhpSyncBridge.triggerAndAwait(timeoutMs = 5_000L)
        // A false result is returned as a failure wrapping SyncFailedException rather than thrown.
        return if (success) {
            ExecuteLogoutStepResult.success()
        } else {
            ExecuteLogoutStepResult.failure(SyncFailedException("ADHP sync did not complete in time during logout"))
        }
    }
}
