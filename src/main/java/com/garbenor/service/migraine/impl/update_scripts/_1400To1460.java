/*
 * Migration from version 1400 to 1460 that only reruns UpdateScriptUtil.modifySyncableSyncState on
 * the migraine event, sleep event and patient tables, one after another; it changes no schema.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;
import services.migraine.Patient;
import services.sleep.SleepEvent;

public class _1400To1460 implements UpdateScript {
    private static final String TAG = _1400To1460.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1400 to 1460";

    @Override
    public int getFromVersion() {
        return 1400;
    }

    @Override
    public int getToVersion() {
        // One below the resulting version 1460, as in the neighbouring scripts.
        return 1459;
    }

    public int getResultingVersion() {
        return 1460;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, MigraineEvent.class);
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, SleepEvent.class);
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, Patient.class);
    }


}
