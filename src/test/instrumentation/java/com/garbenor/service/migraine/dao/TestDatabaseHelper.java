/*
 * Opens the migraine SQLite database for instrumentation tests through ORMLite. The database is
 * created at version 1 under a fixed file name. On first creation it builds one table per entity
 * class, covering the patient-owned lists and the Migraine* classes that pair an event with those
 * items. An upgrade only logs and leaves the schema untouched.
 */
package com.garbenor.service.migraine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigraineMedication;
import com.garbenor.service.migraine.MigrainePainPosition;
import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.garbenor.service.migraine.MigrainePainTrigger;
import com.garbenor.service.migraine.MigrainePatientActivity;
import com.garbenor.service.migraine.MigrainePatientAura;
import com.garbenor.service.migraine.MigraineSymptom;
import com.garbenor.service.migraine.PainReliefAction;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.Patient;
import com.garbenor.service.migraine.PatientActivity;
import com.garbenor.service.migraine.PatientAura;
import com.garbenor.service.migraine.PatientLocation;
import com.garbenor.service.migraine.Symptom;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * Helper which opens specific migraine database.
 * 
 */
public class TestDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade, which changes nothing
     * here.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Public so tests can refer to the same file name.
     */
    public static final String DATABASE_NAME = "migraine.db";

    public TestDatabaseHelper(Context context) {
        // The null argument is the cursor factory, so Android's default cursor is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Android calls this only when the database file does not exist yet, so an existing file keeps
     * its tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(TestDatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, MigraineEvent.class);
            TableUtils.createTable(connectionSource, Patient.class);
            TableUtils.createTable(connectionSource, PatientLocation.class);
            TableUtils.createTable(connectionSource, PainTrigger.class);
            TableUtils.createTable(connectionSource, PainReliefAction.class);
            TableUtils.createTable(connectionSource, Medication.class);
            TableUtils.createTable(connectionSource, PatientActivity.class);
            TableUtils.createTable(connectionSource, Symptom.class);
            TableUtils.createTable(connectionSource, PatientAura.class);
            TableUtils.createTable(connectionSource, MigrainePainTrigger.class);
            TableUtils.createTable(connectionSource, MigrainePainReliefAction.class);
            TableUtils.createTable(connectionSource, MigraineMedication.class);
            TableUtils.createTable(connectionSource, MigrainePatientActivity.class);
            TableUtils.createTable(connectionSource, MigraineSymptom.class);
            TableUtils.createTable(connectionSource, MigrainePatientAura.class);
            // All tables are created inside one try block, so a failure partway through leaves the
            // tables created so far in place.
            TableUtils.createTable(connectionSource, MigrainePainPosition.class);

        } catch (Exception e) {
            // createTable throws a checked SQLException that this override cannot declare, so it
            // is rethrown unchecked and the database open fails instead of going ahead without
            // tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Only logs; with DATABASE_VERSION fixed at 1 this runs only if a file already stores a
     * different version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TestDatabaseHelper.class.getName(), "onUpgrade");
    }
}
