/*
 * Moves from 2340 to 2400 by adding a revMetadata VARCHAR column to migraineevent and b, then
 * setting the ScheduleDoctorAppointmentReminderNotification preference to true.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;

public class _2340To2400 implements UpdateScript {

    private static final String TAG = _2340To2400.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2340 to 2400";

    /**
     * The statement carries no DEFAULT clause, so existing rows read NULL in revMetadata.
     */
    private static final String ADD_REV_METADATA_COLUMN_WITH_DEFAULT_VALUE = "ALTER TABLE %s ADD COLUMN revMetadata VARCHAR";

    @Override
    public int getFromVersion() {
        return 2340;
    }

    @Override
    public int getToVersion() {
        return 2399;
    }

    public int getResultingVersion() {
        return 2400;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, String> migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        migraineEventDao.executeRaw(String.format(ADD_REV_METADATA_COLUMN_WITH_DEFAULT_VALUE, "migraineevent"));
        // Table b is altered through the MigraineEvent DAO, since executeRaw runs any SQL it is
        // given.
        migraineEventDao.executeRaw(String.format(ADD_REV_METADATA_COLUMN_WITH_DEFAULT_VALUE, "b"));

        // The flag is written on every run, whatever the event tables hold, and applied once.
        SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
        editor.putBoolean("ScheduleDoctorAppointmentReminderNotification", true);
        editor.apply();
    }
}
