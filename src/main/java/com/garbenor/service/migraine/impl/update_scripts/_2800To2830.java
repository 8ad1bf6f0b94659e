/*
 * Upgrades from version 2800 to 2830 by adding a nullable priorSleepServerId text column to
 * migraineevent, which existing rows hold as NULL.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;

public class _2800To2830 implements UpdateScript {

    private static final String TAG = _2800To2830.class.getName();
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2800 to 2830";

    public _2800To2830() {
    }

    @Override
    public int getFromVersion() {
        // With getToVersion this covers versions 2800 through 2829, and getResultingVersion names
        // 2830 as the version reached.
        return 2800;
    }

    @Override
    public int getToVersion() {
        return 2829;
    }

    public int getResultingVersion() {
        return 2830;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, ?> dao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        dao.executeRaw("ALTER TABLE migraineevent ADD COLUMN priorSleepServerId VARCHAR");
    }
}
