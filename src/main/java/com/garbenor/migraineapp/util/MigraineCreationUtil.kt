/*
 * Decides on a background coroutine whether a new migraine may be created, then runs one of two
 * callbacks on the main thread. The latest ongoing migraine, or else the latest migraine, blocks
 * creation only while it has no end time and a clientId different from the given event's.
 */
package com.garbenor.migraineapp.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.migraine.MigraineEvent

object MigraineCreationUtil {
    @JvmStatic
    fun canCreateNewMigraine(
        migraineEvent: MigraineEvent, activity: AppCompatActivity,
        onCreateAvailable: MigraineAction,
        onCreateDenied: MigraineAction
    ) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            var lastOngoingMigraine = MigraineServiceFactory.migraineService.lastOngoingMigraine
            if (lastOngoingMigraine == null) {
                lastOngoingMigraine = MigraineServiceFactory.migraineService.lastMigraine
            }
            // Example: the last migraine has endTime null and clientId "a". An event with clientId
            // "b" is denied, and one with "a" passes.
            if (lastOngoingMigraine != null && lastOngoingMigraine.endTime == null && migraineEvent.clientId != lastOngoingMigraine.clientId) {
                withContext(Dispatchers.Main) { onCreateDenied.run() }
                return@launch
            }
            withContext(Dispatchers.Main) { onCreateAvailable.run() }
        }
    }

    fun interface MigraineAction {
        fun run()
    }
}
