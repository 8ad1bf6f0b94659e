/*
 * Schema and data migration from version 1370 to 1400. It adds a deviceId column to the migraine
 * event table and to table b and fills it with this device's id, adds hasMenstruation to the
 * patient table, creates the weather table with a unique timestamp index, and finally passes each
 * listed entity's highest stored _id to SequenceGenerator.bypass. Each ALTER TABLE or CREATE
 * statement runs before any update that touches its column or table, and the script expects those
 * columns and the table not to exist yet.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.UpdateScript;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.impl.SequenceGenerator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.Medication;
import services.migraine.MigraineEvent;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

public class _1370To1400 implements UpdateScript {
    private static final String TAG = _1370To1400.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1370 to 1400";

    /** SQL command to add a new column to patient table.*/
    private static final String ADD_HAS_MENSTRUATION_TO_PATIENT = "ALTER TABLE patient ADD COLUMN hasMenstruation SMALLINT DEFAULT 1";

    /** SQL command to add a new device id column to migraineevent table.*/
    private static final String ADD_DEVICE_ID_TO_MIGRAINE_EVENT = "Alter Table migraineevent Add Column deviceId VARCHAR";

    /** SQL command to add a new device id column to the sleep event table.*/
    private static final String ADD_DEVICE_ID_TO_SLEEP_EVENT = "Alter Table b Add Column deviceId VARCHAR";

    /**
     * The _id key is a BIGINT with no AUTOINCREMENT clause and is NOT NULL, so each insert must
     * supply its own id value.
     */
    private static final String CREATE_WEATHER_TABLE = "CREATE TABLE `weather` (`humidity` DOUBLE PRECISION , `icon` VARCHAR , `pressureSystem` VARCHAR , `temperatureSystem` VARCHAR , `latitude` DOUBLE PRECISION , `longitude` DOUBLE PRECISION , `pressureValue` DOUBLE PRECISION , `temperatureValue` DOUBLE PRECISION , `timestamp` BIGINT , `_id` BIGINT NOT NULL , PRIMARY KEY (`_id`) )";
    /**
     * Unique index, so inserting a second weather row with a timestamp already stored fails with a
     * constraint error.
     */
    private static final String CREATE_WEATHER_TIMESTAMP_INDEX = "CREATE UNIQUE INDEX weather_timestamp_idx ON weather (`timestamp`)";

    private static final String HAS_MENSTRUATION = "hasMenstruation";
    private static final String DEVICE_ID = "deviceId";
    private static final String FEMALE = "female";

    @Override
    public int getFromVersion() {
        return 1370;
    }

    @Override
    public int getToVersion() {
        return 1399;
    }

    public int getResultingVersion() {
        return 1400;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // The device id is read once from the application context and written to both event
        // tables, so all existing events carry the same id.
        String deviceId = DeviceInfo.getDeviceInfoFetcher(MainApplication.getContext()).getDeviceId();
        Dao<MigraineEvent, Long> eventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        eventDao.executeRaw(ADD_DEVICE_ID_TO_MIGRAINE_EVENT);
        UpdateBuilder<MigraineEvent, Long> eventUpdateBuilder = eventDao.updateBuilder();
        eventUpdateBuilder.updateColumnValue(DEVICE_ID, deviceId);
        // Directly after the ALTER every existing row has deviceId NULL, so this fills every row;
        // the NULL filter leaves any row that already holds a value unchanged.
        eventUpdateBuilder.where().isNull(DEVICE_ID);
        eventUpdateBuilder.update();

        Dao<SleepEvent, Long> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        sleepEventDao.executeRaw(ADD_DEVICE_ID_TO_SLEEP_EVENT);
        UpdateBuilder<SleepEvent, Long> sleepEventUpdateBuilder = sleepEventDao.updateBuilder();
        sleepEventUpdateBuilder.updateColumnValue(DEVICE_ID, deviceId);
        sleepEventUpdateBuilder.where().isNull(DEVICE_ID);
        sleepEventUpdateBuilder.update();

        // populate the hasMenstruation field with a default value
        Dao<Patient, Long> patientDao = DaoManager.createDao(connectionSource, Patient.class);
        // add new column
        patientDao.executeRaw(ADD_HAS_MENSTRUATION_TO_PATIENT);
        // DEFAULT 1 in the ALTER gives every existing patient the value 1, so this update only
        // turns it off for the matching rows.
        UpdateBuilder<Patient, Long> patientUpdateBuilder = patientDao.updateBuilder();
        // mark users known not to be female as not having menstruation
        patientUpdateBuilder.updateColumnValue(HAS_MENSTRUATION, Boolean.FALSE);
        // A patient whose female column is NULL fails both conditions and keeps 1; only rows with
        // female stored as false drop to false.
        patientUpdateBuilder.where().isNotNull(FEMALE).and().eq(FEMALE, Boolean.FALSE);
        patientUpdateBuilder.update();
        // add weather table
        eventDao.executeRaw(CREATE_WEATHER_TABLE);
        // The index is created after the table it refers to; eventDao serves only as a handle for
        // raw SQL here.
        eventDao.executeRaw(CREATE_WEATHER_TIMESTAMP_INDEX);

        SequenceGenerator sequenceGenerator = SequenceGenerator.getInstance();
        Class classes[] =
            new Class[] {Medication.class, MigraineEvent.class, PainReliefAction.class, PainTrigger.class,
                Patient.class, PatientActivity.class, PatientAura.class, Symptom.class, PatientLocation.class,
                SleepEvent.class, SleepHabit.class};
        for (Class clazz : classes) {
            Dao dao = DaoManager.createDao(connectionSource, clazz);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns("_id");
            // Sorting _id descending with limit 1 yields the largest id, for example 42 when rows
            // 1 to 42 exist, and that value is passed to bypass for the class.
            queryBuilder.orderBy("_id", false).limit(1L);
            String[] result = queryBuilder.queryRawFirst();
            // An empty table returns no row, so its sequence is left untouched.
            if (result != null && result.length > 0) {
                sequenceGenerator.bypass(connectionSource.getDatabaseType(), Long.parseLong(result[0]), clazz);
            }
        }

    }


}
