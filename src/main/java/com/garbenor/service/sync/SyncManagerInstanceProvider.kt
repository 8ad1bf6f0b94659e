/*
 * Builds a new SyncManager from SyncManager.instanceArgs on each call, and throws
 * IllegalStateException while those args are null.
 */
package com.garbenor.service.sync

internal object SyncManagerInstanceProvider: Function0<SyncManager> {

    override fun invoke(): SyncManager {
        return SyncManager.instanceArgs?.run { SyncManager(this) } ?: throw IllegalStateException("LazyScope is not initialized!")
    }
}
