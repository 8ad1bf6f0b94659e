/*
 * Upgrades the database from 1740 to 1800 through column additions, renames, type changes and data
 * fixes in one update call. It adds medication strength, unit and form columns, a trackedChanges
 * column for migraine events, a dose column for migraine medication, and a column f that it fills
 * with this device's id. It renames remoteId to serverId for every class in SYNCABLE_CLASSES and
 * converts the join-table id columns to TEXT through UpdateScriptUtil. Two later steps read
 * serverId, the daily pain trigger _id rewrite and the deviceId fill for migraine events, so both
 * depend on that rename running first. The stored sleep habit id is also rewritten as a string.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.UpdateScript;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.MigraineMedication;
import com.garbenor.service.migraine.MigrainePainPosition;
import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.garbenor.service.migraine.MigrainePainTrigger;
import com.garbenor.service.migraine.MigrainePatientActivity;
import com.garbenor.service.migraine.MigrainePatientAura;
import com.garbenor.service.migraine.MigraineSymptom;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;

import services.common.SyncState;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

public class _1740To1800  implements UpdateScript {

    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._1740To1800";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1740 to 1800";

    private static final String REMOTE_ID_COLUMN_NAME = "remoteId";
    private static final String SERVER_ID_COLUMN_NAME = "serverId";

    private static final String SLEEP_HABIT_ID_KEY = "sleepHabit.id";

    /**
     * Classes whose remoteId column is renamed to serverId in update, so adding a class here
     * renames its column as well.
     */
    private static final Class[] SYNCABLE_CLASSES =
        new Class[] {
            SleepEvent.class,
            MigraineEvent.class,
            NamedPatientCustomizableOrder.class,
            SleepHabit.class,
            Medication.class,
            PatientAura.class,
            PatientActivity.class,
            Symptom.class,
            PatientLocation.class,
            PainTrigger.class,
            DailyPainTrigger.class,
            PainReliefAction.class,
            Patient.class,
      };

    /**
     * Added to serverId to form a daily pain trigger's _id, so serverId 42 gives _id 1000042.
     */
    static final long DAILY_PAIN_TRIGGER_ID_OFFSET = 1000000L;

    private static final String MIGRAINE_TRACKED_CHANGES_COLUMN_NAME = "trackedChanges";

    @Override
    public int getFromVersion() {
        return 1740;
    }

    public int getResultingVersion() {
        return 1800;
    }

    @Override
    public int getToVersion() {
        return 1799;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // Add strength, unit and form columns to medication table.
        Dao<Medication, Long> medicationDao = DaoManager.createDao(connectionSource, Medication.class);
        // SQLite's ALTER TABLE adds one column per statement, hence three statements. Existing
        // rows get NULL in each new column.
        medicationDao.executeRaw("Alter Table Medication Add Column strength REAL");
        medicationDao.executeRaw("Alter Table Medication Add Column unit VARCHAR");
        medicationDao.executeRaw("Alter Table Medication Add Column form VARCHAR");

        Dao<MigraineEvent, Long> migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        migraineEventDao.executeRaw("Alter Table migraineevent Add Column trackedChanges VARCHAR");

        // Add a device id column to the sleep habit table and fill it with this device's id.
        Dao<SleepHabit, Long> sleepHabitDao = DaoManager.createDao(connectionSource, SleepHabit.class);
        sleepHabitDao.executeRaw("ALTER TABLE c ADD COLUMN f VARCHAR");
        // The builder has no where clause, so every row is updated: f gets the device id,
        // lastModifiedTime becomes now, and syncState becomes UPDATED.
        UpdateBuilder<SleepHabit, Long> sleepHabitUpdateBuilder = sleepHabitDao.updateBuilder();
        // Read once and reused for migraine events at the end of update.
        String deviceId = DeviceInfo.getDeviceInfoFetcher(MainApplication.getContext()).getDeviceId();
        sleepHabitUpdateBuilder.updateColumnValue("f", deviceId);
        sleepHabitUpdateBuilder.updateColumnValue("lastModifiedTime",new Date());
        sleepHabitUpdateBuilder.updateColumnValue("syncState", SyncState.UPDATED);
        sleepHabitUpdateBuilder.update();

        Dao<MigraineMedication, Long> migraineMedDao = DaoManager.createDao(connectionSource, MigraineMedication.class);
        migraineMedDao.executeRaw("ALTER TABLE migrainemedication ADD COLUMN dose REAL");

        Dao<DailyPainTrigger, Long> dailyPainTriggerDao = DaoManager.createDao(connectionSource, DailyPainTrigger.class);
        // IF EXISTS lets the drop succeed whether or not the index is present.
        dailyPainTriggerDao.executeRaw("DROP INDEX IF EXISTS dailypaintrigger_day_idx");

        // Change remoteId OrmLite fields to be serverId.
        for (Class clazz : SYNCABLE_CLASSES) {
            // UpdateScriptUtil renames remoteId to serverId in each class's table. The raw UPDATE
            // on dailypaintrigger and the serverId filter on migraine events below both refer to
            // serverId, so they must run after this loop.
            UpdateScriptUtil.renameTableColumn(connectionSource, clazz, REMOTE_ID_COLUMN_NAME, SERVER_ID_COLUMN_NAME);
        }

        // Change these id columns to TEXT.
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigrainePatientActivity.class, "TEXT", "migraine_event_id", "activity_id");
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigrainePatientAura.class, "TEXT", "migraine_event_id", "aura_id");
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigrainePainTrigger.class, "TEXT", "migraine_event_id", "trigger_id");
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigraineMedication.class, "TEXT", "migraine_event_id", "medication_id");
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigrainePainReliefAction.class, "TEXT", "migraine_event_id", "action_id");
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigraineSymptom.class, "TEXT", "migraine_event_id", "symptom_id");
        UpdateScriptUtil.updateTableColumnTypes(connectionSource, MigrainePainPosition.class, "TEXT", "migraine_event_id");

        // Store the SleepHabit ID setting as a string.
        SettingsRepository settingsRepository = SettingsRepositoryFactory.Companion.getInstance();
        // The default 0 means no id was stored as a long. A nonzero value is written back under
        // the same key as a string with commit, so 7 becomes "7".
        long sleepHabitId = settingsRepository.getLong(SLEEP_HABIT_ID_KEY, 0);
        if (sleepHabitId != 0) {
            settingsRepository.edit().putString(SLEEP_HABIT_ID_KEY, String.valueOf(sleepHabitId)).commit();
        }

        // Set each DailyPainTrigger's _id to its serverId shifted by DAILY_PAIN_TRIGGER_ID_OFFSET.
        dailyPainTriggerDao.executeRaw("UPDATE dailypaintrigger SET _id = serverId + " + DAILY_PAIN_TRIGGER_ID_OFFSET);

        // Set the deviceId on MigraineEvents that have no serverId yet.
        UpdateBuilder<MigraineEvent, Long> migraineEventUpdateBuilder = migraineEventDao.updateBuilder();
        // Only events whose serverId is 0 get this device's id. Rows with any other serverId keep
        // their current deviceId.
        migraineEventUpdateBuilder.updateColumnValue("deviceId", deviceId).where().eq("serverId", 0);
        migraineEventUpdateBuilder.update();

    }
}
