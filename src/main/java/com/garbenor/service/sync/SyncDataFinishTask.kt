/*
 * Calls the manager's completion callback if one is set, clears it, then marks sync finished.
 */
package com.garbenor.service.sync

class SyncDataFinishTask(private val manager: SyncManager) {

  fun run() {
    manager.completionCallback?.onCompleted()
    manager.completionCallback = null
    manager.syncFinished = true
  }
}
