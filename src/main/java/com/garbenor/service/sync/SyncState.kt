/*
 * The stages a sync run can report, ending in success or failure.
 */
package com.garbenor.service.sync

enum class SyncState {
    IDLE, PRE_SYNC, SYNCING, NO_NETWORK, ERROR, SUCCESS
}
