/*
 * Migration from version 1400 to 1600 that reshapes ownership and sync columns. In order it marks
 * sleep events with remoteId 0 as NEW, adds an indexed deviceId column to the weather table, adds
 * userId to migraine events and fills it from the first patient, renames patientId to userId and
 * adds a visible flag on the customizable tables, renames column f of SleepHabit, and creates the
 * DailyPainTrigger table. Last, it moves each syncable class's id sequence past ids already
 * present in its table, so the sequence step runs only after all tables are in their new shape.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.geolocation.dao.WeatherEntity;
import com.garbenor.service.migraine.impl.SequenceGenerator;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import services.common.SyncState;
import services.migraine.DailyPainTrigger;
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

public class _1460To1600 implements UpdateScript {
    private static final String TAG = _1460To1600.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1400 to 1600";

    private static final String REMOTE_ID_COLUMN_NAME = "remoteId";

    /**
     * Format arguments are the table name and then the new column name.
     */
    private static final String ADD_DEVICEID_COLUMN = "ALTER TABLE %s ADD COLUMN %s VARCHAR";
    /**
     * Arguments are index name, table name and column; IF NOT EXISTS lets the statement pass when
     * the index is already there.
     */
    private static final String ADD_DEVICEID_INDEX = "CREATE INDEX IF NOT EXISTS %s ON %s (%s)";

    /**
     * Takes only the table name; the added column is always userId.
     */
    private static final String ADD_USERID_COLUMN = "ALTER TABLE %s ADD COLUMN userId INTEGER";

    /**
     * The eleven classes whose id sequences are checked against stored ids at the end of update.
     */
    private static final Class[] SYNCABLE_CLASSES = new Class[] {
            Medication.class,
            PainReliefAction.class,
            PainTrigger.class,
            PatientActivity.class,
            PatientAura.class,
            PatientLocation.class,
            Symptom.class,
            SleepEvent.class,
            SleepHabit.class,
            Patient.class,
            MigraineEvent.class };

    /**
     * The seven classes that get patientId renamed to userId and a visible column added.
     */
    private static final Class[] NAMED_PATIENT_CUSTOMIZABLE_CLASSES = new Class[] {
            Medication.class,
            PainReliefAction.class,
            PainTrigger.class,
            PatientAura.class,
            PatientActivity.class,
            PatientLocation.class,
            Symptom.class };

    @Override
    public int getFromVersion() {
        return 1400;
    }

    @Override
    public int getToVersion() {
        return 1599;
    }

    public int getResultingVersion() {
        return 1600;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {

        Dao<SleepEvent, Long> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        UpdateBuilder<SleepEvent, Long> sleepEventUpdateBuilder = sleepEventDao.updateBuilder();
        sleepEventUpdateBuilder.updateColumnValue("syncState", SyncState.NEW);
        sleepEventUpdateBuilder.where().eq(REMOTE_ID_COLUMN_NAME, 0);
        sleepEventUpdateBuilder.update();

        Dao<WeatherEntity, Long> weatherEntityDao = DaoManager.createDao(connectionSource, WeatherEntity.class);
        weatherEntityDao.executeRawNoArgs(String.format(ADD_DEVICEID_COLUMN,
                DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), WeatherEntity.class),
                "deviceId"));
        weatherEntityDao.executeRawNoArgs(String.format(ADD_DEVICEID_INDEX, "weather_deviceId_idx",
                DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), WeatherEntity.class),
                "deviceId"));

        Dao<Patient, Long> patientDao = DaoManager.createDao(connectionSource, Patient.class);
        Dao<MigraineEvent, Long> eventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        eventDao.executeRawNoArgs(String.format(ADD_USERID_COLUMN,
                DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), MigraineEvent.class)));
        UpdateBuilder<MigraineEvent, Long> eventUpdateBuilder = eventDao.updateBuilder();
        // With no patient row the new userId column stays NULL for every event; otherwise the
        // update has no where clause, so every migraine event gets the serverId of the first
        // patient returned.
        if (patientDao.queryForAll().size() > 0) {
            Patient patient = patientDao.queryForAll().get(0);
            eventUpdateBuilder.updateColumnValue("userId", patient.getServerId());
            eventUpdateBuilder.update();
        }

        for (Class clazz : NAMED_PATIENT_CUSTOMIZABLE_CLASSES) {
            UpdateScriptUtil.renameTableColumn(connectionSource, clazz, "patientId", "userId");

            DatabaseTableConfig tableConfig = DatabaseTableConfigUtil
                    .fromClass(connectionSource, clazz);
            // Formatting with a bare %s returns the string unchanged, so the column is named
            // visible.
            String visibleColumnName = String.format("%s", "visible");
            Dao dao = DaoManager.createDao(connectionSource, clazz);
            // DEFAULT 1 sets visible to 1 on every existing row.
            dao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s SMALLINT DEFAULT 1",
                    tableConfig.getTableName(),
                    visibleColumnName));
        }

        UpdateScriptUtil.renameTableColumn(connectionSource, SleepHabit.class, "f", "userId");

        // Builds the new table from DailyPainTrigger's field annotations.
        TableUtils.createTable(connectionSource, DailyPainTrigger.class);

        SequenceGenerator sequenceGenerator = SequenceGenerator.getInstance();
        for (Class clazz : SYNCABLE_CLASSES) {
            @SuppressWarnings("unchecked")
            Dao dao = DaoManager.createDao(connectionSource, clazz);
            // Starting one past the current sequence value, each id already taken in the table is
            // bypassed in turn until a free one is found; for example, with current 10 and rows 11
            // and 12 present, bypass runs for 11 and 12 and the loop stops at 13.
            long currentSequence = sequenceGenerator.current(connectionSource.getDatabaseType(), clazz);
            long nextId = currentSequence + 1;
            while (dao.idExists(nextId)) {
                sequenceGenerator.bypass(connectionSource.getDatabaseType(), nextId, clazz);
                nextId++;
            }
        }
    }
}
