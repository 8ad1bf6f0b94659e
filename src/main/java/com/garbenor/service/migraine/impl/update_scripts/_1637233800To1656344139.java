/*
 * Migration that makes sure four event tables, migraineevent, healthevent, b and doctorevent, have
 * a shareable INTEGER column. For each table it runs a probe SELECT of that column; when the probe
 * throws SQLException the column is taken to be missing and is added with ALTER TABLE. A table
 * that already has the column is left alone, so the script can meet databases in either state.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.migraineapp.controller.MainApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.medication.DoctorEvent;
import services.migraine.MigraineEvent;
import services.migraine.health.history.HealthEvent;
import services.sleep.SleepEvent;

public class _1637233800To1656344139 implements UpdateScript {
    private static final String TAG = _1637233800To1656344139.class.getName();
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1637233800 to 1651284433";

    @Override
    public int getFromVersion() {
        return 1637233800;
    }

    @Override
    public int getToVersion() {
        return 1656344139;
    }

    public int getResultingVersion() {
        // The resulting version is the installed app's version code instead of a fixed number.
        return MainApplication.getAppVersionCode();
    }

    /**
     * Closes the probe results and swallows any failure, so a close error never reaches the
     * caller's catch block, where it would be read as a missing column.
     */
    private static void closeQuietly(GenericRawResults<?> results) {
        try {
            results.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, Long> eventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        Dao<HealthEvent, Long> atyphicalHeadacheEventDao = DaoManager.createDao(connectionSource, HealthEvent.class);
        Dao<SleepEvent, Long> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        Dao<DoctorEvent, Long> doctorEventDao = DaoManager.createDao(connectionSource, DoctorEvent.class);

        // a failing select means the shareable column is missing, so add it
        try {
            closeQuietly(eventDao.queryRaw(String.format("SELECT %s FROM '%s'",
                    "shareable",
                    "migraineevent")));
        }
        catch (SQLException e) {
            // Any SQLException from the probe leads here, not only a missing column; if the ALTER
            // itself fails, its exception leaves update and the remaining tables are not checked.
            eventDao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN shareable INTEGER",
                    "migraineevent"
            ));
        }

        try {
            closeQuietly(atyphicalHeadacheEventDao.queryRaw(String.format("SELECT %s FROM '%s'",
                    "shareable",
                    "healthevent")));
        } catch (SQLException e) {
            atyphicalHeadacheEventDao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN shareable INTEGER",
                    "healthevent"));
        }

        try {
            closeQuietly(sleepEventDao.queryRaw(String.format("SELECT %s FROM '%s'",
                    "shareable",
                    "b")));
        } catch (SQLException e) {
            // Table b is probed and altered through the SleepEvent DAO, using the literal table
            // name b.
            sleepEventDao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN shareable INTEGER",
                    "b"));
        }

        try {
            closeQuietly(doctorEventDao.queryRaw(String.format("SELECT %s FROM '%s'",
                    "shareable",
                    "doctorevent")));
        } catch (SQLException e) {
            doctorEventDao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN shareable INTEGER",
                    "doctorevent"));
        }
    }
}
