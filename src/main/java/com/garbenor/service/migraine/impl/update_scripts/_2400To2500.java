/*
 * Moves from 2400 to 2500 by adding two nullable BIGINT columns, marketingOptOut and gdprConsent,
 * to the patient table.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.Patient;

public class _2400To2500 implements UpdateScript {

    private static final String TAG = _2400To2500.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2400 to 2500";

    /**
     * With no DEFAULT, every existing patient row reads NULL in both columns until written.
     */
    private static final String ADD_PATIENT_MARKETING_OPTOUT_COLUMN = "ALTER TABLE patient ADD COLUMN marketingOptOut BIGINT";
    private static final String ADD_PATIENT_GDPR_CONSENT_COLUMN = "ALTER TABLE patient ADD COLUMN gdprConsent BIGINT";

    @Override
    public int getFromVersion() {
        return 2400;
    }

    @Override
    public int getToVersion() {
        return 2499;
    }

    public int getResultingVersion() {
        return 2500;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<Patient, Long> patientDao = DaoManager.createDao(connectionSource, Patient.class);
        // The columns are added in this order; if the marketingOptOut ALTER throws SQLException,
        // the gdprConsent one is not attempted.
        patientDao.executeRaw(ADD_PATIENT_MARKETING_OPTOUT_COLUMN);
        patientDao.executeRaw(ADD_PATIENT_GDPR_CONSENT_COLUMN);
    }
}
