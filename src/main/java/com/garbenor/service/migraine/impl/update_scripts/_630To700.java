/*
 * Upgrades from version 630 to 700 by adding researchOptOut to the patient table with default
 * 'false', which existing rows then read; the MigraineEvent DAO only carries the raw statement.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;

public class _630To700 implements UpdateScript {

    public _630To700() {
    }

    @Override
    public int getFromVersion() {
        return 630;
    }

    @Override
    public int getToVersion() {
        return 699;
    }

    public int getResultingVersion() {
        return 700;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, ?> dao = DaoManager.createDao(connectionSource, MigraineEvent.class);

        dao.executeRaw("ALTER" + " TABLE patient ADD COLUMN researchOptOut BOOLEAN DEFAULT 'false'");
    }
}
