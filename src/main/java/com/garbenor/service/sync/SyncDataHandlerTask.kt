/*
 * Reads the manager's onDataLoadedHandler property, discards the value, and returns null.
 */
package com.garbenor.service.sync

class SyncDataHandlerTask(private val manager: SyncManager) {
  fun run(): Any? {
    manager.onDataLoadedHandler
    return null
  }
}
