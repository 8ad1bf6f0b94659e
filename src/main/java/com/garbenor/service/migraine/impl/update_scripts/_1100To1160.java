/*
 * Moves the event tables from 1100 to 1160. Every migraine and sleep event row gets its
 * endTimeZone copied from timeZone, and then all rows of both tables are stamped and flagged for
 * sync so the change is uploaded.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

public class _1100To1160 implements UpdateScript {

    @Override
    public int getFromVersion() {
        return 1100;
    }

    public int getResultingVersion() {
        return 1160;
    }

    @Override
    public int getToVersion() {
        // The script reports 1159 as its target and 1160 as its resulting version.
        return 1159;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // No where clause is set, so the update covers every row and copies each row's own
        // timeZone value into endTimeZone.
        UpdateBuilder<MigraineEvent, ?> update = DaoManager.createDao(connectionSource, MigraineEvent.class).updateBuilder();
        update.updateColumnExpression("endTimeZone", "timeZone");
        update.update();

        UpdateBuilder<SleepEvent, ?> updateForSleep = DaoManager.createDao(connectionSource, SleepEvent.class).updateBuilder();
        updateForSleep.updateColumnExpression("endTimeZone", "timeZone");
        updateForSleep.update();

        // Runs after both copies so the sync stamp covers the rewritten rows.
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, MigraineEvent.class);
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, SleepEvent.class);
    }
}
