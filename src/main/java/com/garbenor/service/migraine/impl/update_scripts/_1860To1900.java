/*
 * Creates the AttackType and MigraineAttackType tables for the 1860 to 1900 upgrade, leaving
 * existing data unchanged.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.MigraineAttackType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import services.migraine.AttackType;

public class _1860To1900 implements UpdateScript {

    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._1860To1900";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1860 to 1900";

    @Override
    public int getFromVersion() {
        return 1860;
    }

    public int getResultingVersion() {
        return 1900;
    }

    @Override
    public int getToVersion() {
        return 1899;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        //create the attack type and migraine attack type tables
        TableUtils.createTable(connectionSource, AttackType.class);
        // createTable issues a plain CREATE TABLE, so it throws SQLException if the table already
        // exists and the update stops there. AttackType is created first.
        TableUtils.createTable(connectionSource, MigraineAttackType.class);
    }
}
