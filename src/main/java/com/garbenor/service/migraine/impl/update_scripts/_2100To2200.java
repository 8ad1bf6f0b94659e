/*
 * Moves the schema from 2100 to 2200: adds a coordinate VARCHAR column to migraineevent, b and
 * doctorevent, calls modifySyncableSyncState for MigraineEvent, then adds confirmationType,
 * autoDetected and timeCorrected to b.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

public class _2100To2200 implements UpdateScript {

    private static final String TAG = _2100To2200.class.getName();

    /**
     * One template formatted with each table name; doctorevent must already exist, as created by
     * the 2020-to-2100 script.
     */
    private static final String ADD_COORDINATE_COLUMN = "ALTER TABLE %s ADD COLUMN coordinate VARCHAR";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2100 to 2200";

    @Override
    public int getFromVersion() {
        return 2100;
    }

    @Override
    public int getToVersion() {
        return 2199;
    }

    public int getResultingVersion() {
        return 2200;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, String> migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        migraineEventDao.executeRaw(String.format(ADD_COORDINATE_COLUMN, "migraineevent"));
        // All three ALTERs run through the MigraineEvent DAO, since executeRaw runs whatever SQL
        // it is given.
        migraineEventDao.executeRaw(String.format(ADD_COORDINATE_COLUMN, "b"));
        migraineEventDao.executeRaw(String.format(ADD_COORDINATE_COLUMN, "doctorevent"));

        UpdateScriptUtil.modifySyncableSyncState(connectionSource, MigraineEvent.class);

        Dao<SleepEvent, String> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        // Existing rows of b read NULL in these three new columns.
        sleepEventDao.executeRaw("ALTER TABLE b ADD COLUMN confirmationType VARCHAR");
        sleepEventDao.executeRaw("ALTER TABLE b ADD COLUMN autoDetected INTEGER");
        sleepEventDao.executeRaw("ALTER TABLE b ADD COLUMN timeCorrected INTEGER");
    }
}
