/*
 * Reads the manager's onDataLoadedHandler property and discards the value, returning nothing.
 */
package com.garbenor.service.sync

class SyncDataHandlerTaskAlt(private val manager: SyncManager) {

  fun run() {
    manager.onDataLoadedHandler
  }
}
