package com.garbenor.service.migraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.DatabaseHelper;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;

/**
 * A database of the previous version (1765553422: no preventive medications, no health event
 * source type, no profile image, no event metadata) opened by the app's DatabaseHelper at the
 * manifest's version code, so onUpgrade runs the update scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseUpgradeTest {

    /**
     * Lower than the app's version code checked below, so opening the file with DatabaseHelper
     * counts as an upgrade.
     */
    private static final int OLD_VERSION = 1765553422;

    @After
    public void stopKoin() {
        // Stops the global Koin context so that the application Robolectric creates for the next
        // test can start it again; Koin rejects a second start while one is running.
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(1))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void databaseOfThePreviousVersionIsUpgradedAndKeepsItsRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs first so that the hand-built helper's onCreate, which SQLiteOpenHelper calls only
        // for a database still at version 0, builds the old schema.
        MainApplication.databaseManager().clearDatabase();

        // Uses DatabaseHelper's file name, so the app helper later opens the very file made here.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, DatabaseHelper.DATABASE_NAME, null, OLD_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    AndroidConnectionSource source = new AndroidConnectionSource(db);
                    // Creating the tables for every current entity class and then removing the
                    // newer pieces yields the previous schema, without keeping old table
                    // definitions around.
                    for (Class<?> entity : DatabaseHelper.Companion.getENTITY_CLASSES()) {
                        TableUtils.createTable(source, entity);
                    }
                    // The row is written while every column still exists, since the DAO inserts
                    // all mapped columns. It is the data the upgrade must keep.
                    HealthEvent period = new HealthEvent(HealthEventType.PERIOD);
                    period.setClientId("old-period");
                    period.setAppId("app");
                    period.setDeviceId("device");
                    period.setUserId(1L);
                    period.setStartTime(new Date(1_700_000_000_000L));
                    DaoManager.createDao(source, HealthEvent.class).create(period);
                    // DaoManager caches DAOs per connection source; clearing the cache keeps this
                    // one from being reused later.
                    DaoManager.clearCache();
                } catch (Exception e) {
                    // onCreate cannot throw checked exceptions, so failures are rethrown unchecked
                    // and fail the test.
                    throw new RuntimeException(e);
                }
                db.execSQL("DROP TABLE preventive_medication");
                db.execSQL("ALTER TABLE healthevent DROP COLUMN sourceType");
                db.execSQL("ALTER TABLE patient DROP COLUMN profileImageUrl");
                // Each of these tables has its metadata column dropped, so that every one of them
                // must get the column back from the upgrade.
                for (String table : new String[] {"healthevent", "b", "doctorevent", "migraineevent",
                        "medication_intake_log", "pain_intensity_log", "relief_entry_log", "symptom_variation_log"}) {
                    db.execSQL("ALTER TABLE \"" + table + "\" DROP COLUMN metadata");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase runs onCreate; the missing metadata column shows that the old schema
        // is in place.
        assertTrue(!hasColumn(old.getWritableDatabase(), "healthevent", "metadata"));
        // Closed so that the app helper opens the file afresh and finds it at OLD_VERSION.
        old.close();

        DatabaseHelper helper = MainApplication.databaseManager();
        // Opening at the manifest's version code, higher than OLD_VERSION, makes SQLiteOpenHelper
        // call DatabaseHelper's onUpgrade.
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(MainApplication.getVersionCode(), db.getVersion());
        // Pins the expected version code, so a change in the version code fails here until this
        // value changes with it.
        assertEquals(1776880190, db.getVersion());
        assertTrue(hasColumn(db, "preventive_medication", "name"));
        assertTrue(hasColumn(db, "healthevent", "sourceType"));
        assertTrue(hasColumn(db, "patient", "profileImageUrl"));
        assertTrue(hasColumn(db, "migraineevent", "metadata"));
        assertTrue(hasColumn(db, "symptom_variation_log", "metadata"));
        // A fresh DAO on the app helper's connection source reads back the row that was inserted
        // before the upgrade, by its client id.
        Dao<HealthEvent, String> events = DaoManager.createDao(helper.getConnectionSource(), HealthEvent.class);
        HealthEvent read = events.queryForId("old-period");
        assertEquals(HealthEventType.PERIOD, read.getHealthEventType());
        assertEquals(1_700_000_000_000L, read.getStartTime().getTime());
    }
}
