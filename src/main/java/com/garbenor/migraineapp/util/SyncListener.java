/*
 * Interface with two no-argument callbacks, onSyncStarted and onSyncFinished.
 */
package com.garbenor.migraineapp.util;

public interface SyncListener {
    public void onSyncStarted();
    public void onSyncFinished();
}
