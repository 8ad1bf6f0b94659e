/*
 * Moves the patient data from 1160 to 1200. Raw ALTER statements add the objective and
 * intenseMigrainePainThreshold columns to the patient table. Every patient row is then set to the
 * threshold of 5, and 1160 is stored as the previous app version in shared preferences.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.android.common.UpdateScript;
import com.garbenor.migraineapp.controller.MainApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Locale;

import services.migraine.MigraineEvent;
import services.migraine.Patient;

public class _1160To1200 implements UpdateScript {

    /**
     * Serves both as the SQL column default and as the value written to every patient row.
     */
    static final int DEFAULT_INTENSE_MIGRAINE_PAIN_THRESHOLD = 5;
    private static final String PATIENT_TABLE_NAME = "patient";
    private static final String ADD_ANSWER_QUERY_TO_PATIENT = "Alter Table Patient Add Column objective TEXT";
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1160 to 1200";
    /**
     * %s takes the table name and %d the default threshold.
     */
    private static final String ADD_INTENSE_MIGRAINE_THRESHOLD_QUERY_TO_PATIENT = "ALTER TABLE %s ADD COLUMN intenseMigrainePainThreshold INTEGER DEFAULT %d";
    @Override
    public int getFromVersion() {
        return 1160;
    }

    public int getResultingVersion() {
        return 1200;
    }

    @Override
    public int getToVersion() {
        return 1199;
    }

    /**
     *      Upgrade the database from 1160 to 1200
     *      - Add column objective to Patient table
     *      - Add attribute IntenseMigrainePainThreshold with a value of 5 to Patient table
     */
    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // The DAO only carries the raw SQL to the connection; both statements name the patient
        // table, not the migraine event table.
        Dao migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        migraineEventDao.executeRaw(ADD_ANSWER_QUERY_TO_PATIENT);
        // Locale.ENGLISH keeps %d as ASCII digits in the SQL. An SQLException from either ALTER,
        // for example when the column already exists, propagates to the caller.
        migraineEventDao.executeRaw(String.format(Locale.ENGLISH, ADD_INTENSE_MIGRAINE_THRESHOLD_QUERY_TO_PATIENT, PATIENT_TABLE_NAME, DEFAULT_INTENSE_MIGRAINE_PAIN_THRESHOLD));

        UpdateBuilder<Patient, ?> patientUpdateBuilder = DaoManager.createDao(connectionSource, Patient.class).updateBuilder();
        // No where clause is set, so every patient row gets the value 5.
        patientUpdateBuilder.updateColumnValue("intenseMigrainePainThreshold", DEFAULT_INTENSE_MIGRAINE_PAIN_THRESHOLD);
        patientUpdateBuilder.update();

        // apply() writes the preference asynchronously after the database changes.
        PreferenceUtils.getDefaultSharedPreferences(MainApplication.getContext()).edit()
                .putLong("SHARED_PREF_PREV_VERSION", 1160L)
                .apply();
    }


}
