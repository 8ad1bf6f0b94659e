/*
 * Data migration from database version 1340 to 1370 that resets sync state. It first runs
 * UpdateScriptUtil.modifySyncableSyncState on each class in
 * _1200To1300.ALL_PATIENT_EVENT_INFO_CLASSES, then sets syncState to NEW on migraine event and
 * sleep event rows whose remoteId is 0. The second step runs after the loop, so for those rows NEW
 * is the value left in place.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.common.SyncState;
import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

public class _1340To1370 implements UpdateScript {
    private static final String TAG = _1340To1370.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1340 to 1370";

    private static final String REMOTE_ID_COLUMN_NAME = "remoteId";

    @Override
    public int getFromVersion() {
        return 1340;
    }

    @Override
    public int getToVersion() {
        // The to-version is one below the resulting version returned by getResultingVersion, 1369
        // against 1370.
        return 1369;
    }

    public int getResultingVersion() {
        return 1370;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        for (Class clazz : _1200To1300.ALL_PATIENT_EVENT_INFO_CLASSES) {
            UpdateScriptUtil.modifySyncableSyncState(connectionSource, clazz);
        }
        // update the old migraine events
        Dao<MigraineEvent, Long> eventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        UpdateBuilder<MigraineEvent, Long> eventUpdateBuilder = eventDao.updateBuilder();
        eventUpdateBuilder.updateColumnValue("syncState", SyncState.NEW);
        // Only rows whose remoteId equals 0 match; a NULL remoteId fails the SQL equality test, so
        // such rows keep the state set by the loop.
        eventUpdateBuilder.where().eq(REMOTE_ID_COLUMN_NAME, 0);
        eventUpdateBuilder.update();

        Dao<SleepEvent, Long> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        UpdateBuilder<SleepEvent, Long> sleepEventUpdateBuilder = sleepEventDao.updateBuilder();
        sleepEventUpdateBuilder.updateColumnValue("syncState", SyncState.NEW);
        sleepEventUpdateBuilder.where().eq(REMOTE_ID_COLUMN_NAME, 0);
        sleepEventUpdateBuilder.update();
    }


}
