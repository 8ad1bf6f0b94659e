/*
 * After suspending for three seconds, sets the sync state to IDLE if the manager has no sync job.
 */
package com.garbenor.service.sync

import kotlinx.coroutines.delay

class SyncIdleCheckTask(private val manager: SyncManager) {

  suspend fun run() {
    delay(3000)
    if (manager.syncJob == null) {
      manager.getSyncStateHolder().setState(SyncState.IDLE)
    }
  }
}
