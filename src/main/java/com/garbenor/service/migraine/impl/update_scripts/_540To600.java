/*
 * Rebuilds the patient table by renaming it to patient_old, creating a new table from
 * CREATE_PATIENT_TABLE, copying the rows across and dropping the old table. The four raw
 * statements must run in this order, since each depends on the table state the one before leaves.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Locale;

import services.migraine.MigraineEvent;
import services.migraine.Patient;

/**
 * Recreates the Patient table and copies the existing rows into it.
 */
public class _540To600 implements UpdateScript {
    /**
     * The simple class name, Patient, used as the table name in the rename and create statements.
     */
    private static final String PATIENT_TABLE_NAME = Patient.class.getSimpleName();

    /**
     * The %s takes PATIENT_TABLE_NAME; defaultLang is not part of the copy below, so copied rows
     * hold NULL in it.
     */
    private static final String CREATE_PATIENT_TABLE = "CREATE TABLE %s "
            + "(`_id` BIGINT NOT NULL, "
            + "`firstName` VARCHAR, "
            + "`lastName` VARCHAR, "
            + "female INT, "
            + "birthDate BIGINT, "
            + "email VARCHAR NOT NULL, "
            + "phone VARCHAR, "
            + "signupDate BIGINT, "
            + "`type` VARCHAR, "
            + "`syncState`\tVARCHAR, " + "`remoteId`\tBIGINT, "
            + "`lastModifiedTime` TEXT, "
            + "`defaultLang` TEXT, "
            + "PRIMARY KEY(_id))";

    public _540To600() {
    }

    @Override
    public int getFromVersion() {
        return 540;
    }

    @Override
    public int getToVersion() {
        return 599;
    }

    public int getResultingVersion() {
        return 600;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, ?> dao = DaoManager.createDao(connectionSource, MigraineEvent.class);

        // Renaming first keeps the old rows readable as patient_old while the new table takes the
        // original name.
        dao
                .executeRaw(String.format(Locale.ENGLISH, "ALTER TABLE %s RENAME TO patient_old",
                        PATIENT_TABLE_NAME));

        dao
                .executeRaw(String.format(Locale.ENGLISH, CREATE_PATIENT_TABLE,
                        PATIENT_TABLE_NAME));

        // Copies twelve columns by name; a row with a NULL email breaks the NOT NULL rule of the
        // new table and makes this INSERT fail, leaving patient_old in place.
        dao
                .executeRaw(String
                        .format(Locale.ENGLISH,
                                "INSERT INTO Patient(`_id`, `firstName`, `lastName`, `female`, `birthDate`, `email`, `phone`, `signupDate`, "
                                        + "`type`, `syncState`, `remoteId`, `lastModifiedTime`) "
                                        + "SELECT `_id`, `firstName`, `lastName`, `female`, `birthDate`, `email`, `phone`," + " `signupDate`, "
                                        + "`type`, `syncState`, `remoteId`, `lastModifiedTime` "
                                        + "FROM patient_old",
                                PATIENT_TABLE_NAME));

        // Dropped only after the copy has succeeded.
        dao.executeRaw("DROP TABLE patient_old");
    }
}
