/*
 * Checks, before the database is taken to version 540, that both the sleep habit table and the
 * patient table hold at least one row, and stops with an IllegalStateException otherwise; it
 * changes no data.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.Patient;
import services.sleep.SleepHabit;

/**
 * Sanity check before move to 540.
 */
public class _500To540 implements UpdateScript {
    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._500To540";
    
    public _500To540() {
    }
    
    @Override
    public int getFromVersion() {
        return 500;
    }

    @Override
    public int getToVersion() {
        return 539;
    }

    public int getResultingVersion() {
        return 540;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<SleepHabit, ?> sleepHabitDao =
                DaoManager.createDao(connectionSource, SleepHabit.class);

        Dao<Patient, ?> userDao = DaoManager.createDao(connectionSource, Patient.class);

        // countOf counts every row, and a zero in either table fails the check: for example 3
        // habits and 0 patients throws, while 1 and 1 passes.
        long sleepHabitRowCount = sleepHabitDao.countOf();
        boolean isSleepHabitEmpty = sleepHabitRowCount == 0;

        long userRowCount = userDao.countOf();
        boolean isUserEmpty = userRowCount == 0;

        if (isSleepHabitEmpty || isUserEmpty) {
            throw new IllegalStateException("Illegal Database state detected!");
        }
    }
}
