/*
 * Upgrades from version 3000 to 3221 by adding two nullable text columns, pressure and
 * periodEventServerId, to migraineevent; the second ALTER runs only if the first succeeds.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;

public class _3000To3221 implements UpdateScript{
    private static final String TAG = _3000To3221.class.getName();
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 3000 to 3221";

    @Override
    public int getFromVersion() {
        return 3000;
    }

    @Override
    public int getToVersion() {
        // Versions 3000 through 3220 fall in this span, and getResultingVersion names 3221 as the
        // version reached.
        return 3220;
    }

    public int getResultingVersion() {
        return 3221;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, ?> dao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        dao.executeRaw("ALTER TABLE migraineevent ADD COLUMN pressure VARCHAR");
        dao.executeRaw("ALTER TABLE migraineevent ADD COLUMN periodEventServerId VARCHAR");
    }

}
