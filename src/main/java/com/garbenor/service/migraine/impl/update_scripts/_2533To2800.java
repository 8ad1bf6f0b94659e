/*
 * Upgrades the stored database from version 2533 to 2800 through one update call that runs four
 * steps in a fixed order. It creates the healthevent table, adds the wizard setting column to
 * patient and flags the patient for a fresh sync, then updateNPCRelation adds selection-time and
 * ranking columns to the lookup tables and moves three single-value columns of migraineevent into
 * their own per-event tables, and finally two time-uncertainty columns are added to migraineevent.
 * Every step issues raw SQL through ORMLite DAOs built on the same connection source, and the
 * first SQLException stops the remaining steps.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.MigraineAttackType;
import com.garbenor.service.migraine.MigraineMedication;
import com.garbenor.service.migraine.MigraineMenstrualCycleStatus;
import com.garbenor.service.migraine.MigrainePainIntensity;
import com.garbenor.service.migraine.MigrainePainPosition;
import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.garbenor.service.migraine.MigrainePainTrigger;
import com.garbenor.service.migraine.MigrainePatientActivity;
import com.garbenor.service.migraine.MigrainePatientAura;
import com.garbenor.service.migraine.MigrainePatientLocation;
import com.garbenor.service.migraine.MigraineSymptom;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import services.migraine.MigraineEvent;
import services.migraine.Patient;
import services.migraine.health.history.HealthEvent;

public class _2533To2800 implements UpdateScript {

    private static final String TAG = _2533To2800.class.getName();
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2533 to 2800";

    /**
     * Pairs each lookup entity class with the table that receives event_selection_time; being a
     * HashMap, the order in which these tables are altered is not defined.
     */
    public static final Map<Class<?>, String> oldNPCMap = new HashMap<Class<?>, String>() {{
        put(MigraineAttackType.class, "migraineattacktype");
        put(MigraineSymptom.class, "migrainesymptom");
        put(MigrainePatientAura.class, "migrainepatientaura");
        put(MigrainePatientActivity.class, "migrainepatientactivity");
        put(MigrainePainTrigger.class, "migrainepaintrigger");
        put(MigrainePainReliefAction.class, "migrainepainreliefaction");
        put(MigrainePainPosition.class, "migrainepainposition");
        put(MigraineMedication.class, "migrainemedication");
    }};
    /**
     * The column has no default, so existing patient rows hold NULL in it after the ALTER.
     */
    private static final String ADD_WIZARD_SETTINGS_QUERY_TO_PATIENT =
            "ALTER TABLE patient ADD COLUMN wizardStepSetting VARCHAR";

    /**
     * With getToVersion this declares the span 2533 to 2799, and getResultingVersion names 2800 as
     * the version reached.
     */
    public int getFromVersion() {
        return 2533;
    }

    public int getToVersion() {
        return 2799;
    }

    public int getResultingVersion() {
        return 2800;
    }

    /**
     * No step checks whether its change already exists, so running this on an upgraded database
     * fails at the first CREATE TABLE and nothing after it runs; the sleep columns come last,
     * after the three migraineevent columns have been dropped.
     */
    public void update(ConnectionSource connectionSource) throws SQLException {
        createHealthEventTable(connectionSource);
        addWizardSettingColumnInPatientTable(connectionSource);
        updateNPCRelation(connectionSource);
        addMigraineInSleepColumns(connectionSource);
    }

    /**
     * Both flags are SMALLINT without a default, so rows that already exist hold NULL in them.
     */
    private void addMigraineInSleepColumns(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, ?> dao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        dao.executeRaw("ALTER TABLE migraineevent ADD COLUMN startTimeUnsure SMALLINT");
        dao.executeRaw("ALTER TABLE migraineevent ADD COLUMN endTimeUnsure SMALLINT");
    }

    private void addWizardSettingColumnInPatientTable(ConnectionSource connectionSource)
            throws SQLException {
        Dao<Patient, ?> dao = DaoManager.createDao(connectionSource, Patient.class);
        dao.executeRaw(ADD_WIZARD_SETTINGS_QUERY_TO_PATIENT);
        // Both settings go into one editor and are applied only after the ALTER has succeeded, so
        // a failing ALTER leaves lastSyncTime and the sync flag untouched.
        SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
        editor.putLong("lastSyncTime", 0L);
        editor.putBoolean("PREF_SYNC_PATIENT_NEEDED", true);
        editor.apply();
        // Runs last, after both the new column and the settings reset are in place.
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, Patient.class);
    }

    private void createHealthEventTable(ConnectionSource connectionSource)
            throws SQLException {

        // The columns are written out by hand, so the table has exactly this shape at version
        // 2800: _id is the text primary key, and appId, startTime, _id and title must not be NULL.
        Dao<HealthEvent, ?> dao = DaoManager.createDao(connectionSource, HealthEvent.class);
        dao.executeRaw("CREATE TABLE `healthevent` (" +
                "`appId` VARCHAR NOT NULL , " +
                "`coordinate` VARCHAR , " +
                "`creationTime` BIGINT , " +
                "`deviceId` VARCHAR , " +
                "`endTime` BIGINT , " +
                "`endTimeZone` INTEGER , " +
                "`startTime` BIGINT NOT NULL, " +
                "`timeZone` INTEGER , " +
                "`type` VARCHAR , " +
                "`userId` BIGINT , " +
                "`_id` VARCHAR NOT NULL , " +
                "`lastModifiedTime` VARCHAR , " +
                "`serverId` BIGINT , " +
                "`syncState` VARCHAR , " +
                "`healthEventType` VARCHAR , " +
                "`title` VARCHAR NOT NULL, " +
                "`notes` VARCHAR , " +
                "`strength` REAL , " +
                "`unit` VARCHAR , " +
                "PRIMARY KEY (`_id`) )");
    }

    private void updateNPCRelation(ConnectionSource connectionSource)
            throws SQLException {
        // Every table in oldNPCMap gets event_selection_time with default 0, so rows that already
        // exist start at 0.
        for (Class<?> keyClass : oldNPCMap.keySet()) {
            Dao<?, ?> dao = DaoManager.createDao(connectionSource, keyClass);
            String tableName = oldNPCMap.get(keyClass);
            dao.executeRaw(
                    String.format("ALTER" + " TABLE %s ADD COLUMN event_selection_time" + " BIGINT DEFAULT 0", tableName));
        }

        // migrainesymptom additionally gets rank and rankModifiedTime, both defaulting to 0.
        Dao<?, ?> dao = DaoManager.createDao(connectionSource, MigraineSymptom.class);
        dao.executeRaw("ALTER TABLE migrainesymptom ADD COLUMN rank BIGINT DEFAULT 0");
        dao.executeRaw("ALTER TABLE migrainesymptom ADD COLUMN rankModifiedTime BIGINT DEFAULT 0");

        // Relief actions and, below, medications each get scaleModifiedTime with default 0.
        dao = DaoManager.createDao(connectionSource, MigrainePainReliefAction.class);
        dao.executeRaw("ALTER TABLE migrainepainreliefaction ADD COLUMN scaleModifiedTime BIGINT DEFAULT 0");

        dao = DaoManager.createDao(connectionSource, MigraineMedication.class);
        dao.executeRaw("ALTER TABLE migrainemedication ADD COLUMN scaleModifiedTime BIGINT DEFAULT 0");

        // Positions within each result row, matching the order of the SELECT list below.
        int idIndex = 0, painIntensityIndex = 1, menstrualCycleStatusIndex = 2, locationIndex = 3;
        dao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        // The old values are read here because the same three columns are dropped from
        // migraineevent at the end of this method.
        Iterable<String[]> results = dao.queryRaw(String.format(Locale.ENGLISH, "select %s, %s, %s, %s from %s",
                "_id", "painIntensity", "menstrualCycleStatus",
                "location_id", "migraineevent"));

        // One row per event that has a pain intensity; id is generated and event_id holds the
        // event's _id.
        String createTempTable = "CREATE TABLE migrainepainintensity (\n"
                + "    id                   INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "    event_id             VARCHAR,\n"
                + "    pain_intensity       INTEGER,\n"
                + "    event_selection_time BIGINT\n"
                + ");";
        dao.executeRawNoArgs(createTempTable);
        // Each DAO is created only after its table exists and is used solely to run the inserts in
        // the loop.
        Dao<MigrainePainIntensity, ?> migraineDao = DaoManager.createDao(connectionSource, MigrainePainIntensity.class);

        createTempTable = "CREATE TABLE migrainemenstrualcyclestatus (\n"
                + "    id                    INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "    menstrualcycle_status VARCHAR,\n"
                + "    event_id              VARCHAR,\n"
                + "    event_selection_time  BIGINT\n"
                + ");";
        dao.executeRawNoArgs(createTempTable);
        Dao<MigraineMenstrualCycleStatus, ?> menstrualCycleDao = DaoManager.createDao(connectionSource, MigraineMenstrualCycleStatus.class);

        // Here the event id goes into migraine_event_id and the old location_id value into
        // event_info_id, unlike the event_id naming of the other two tables.
        createTempTable = "CREATE TABLE migrainepatientlocation (\n"
                + "    event_info_id     VARCHAR,\n"
                + "    _id               INTEGER              PRIMARY KEY AUTOINCREMENT,\n"
                + "    migraine_event_id VARCHAR,\n"
                + "    event_selection_time     BIGINT\n"
                + ");\n";
        dao.executeRawNoArgs(createTempTable);
        Dao<MigrainePatientLocation, ?> locationDao = DaoManager.createDao(connectionSource, MigrainePatientLocation.class);

        // Each event yields up to three inserts, one per non-null value, each with
        // event_selection_time 0. Example: a row (e1, 5, null, 3) adds a pain intensity row (e1,
        // 5) and a location row (event e1, location 3) but no menstrual-cycle row.
        for (String[] columns : results) {
            String painIntensity = columns[painIntensityIndex];
            if (painIntensity != null) {
                // The event id is quoted as text while the intensity is written bare, so it lands
                // as a number in the INTEGER column.
                String entry = String.format(Locale.ENGLISH, "insert into %s (%s, %s, %s) "
                                + "values('%s', %s, 0)",
                        "migrainepainintensity", "event_id",
                        "pain_intensity",
                        "event_selection_time",
                        columns[idIndex], painIntensity);
                migraineDao.executeRawNoArgs(entry);
            }

            String menstrualCycle = columns[menstrualCycleStatusIndex];
            if (menstrualCycle != null) {
                // Unlike the intensity, the cycle status is quoted and stored as text.
                String entry = String.format(Locale.ENGLISH, "insert into %s (%s, %s, %s) "
                                + "values('%s', '%s', 0)",
                        "migrainemenstrualcyclestatus", "event_id",
                        "menstrualcycle_status",
                        "event_selection_time", columns[idIndex],
                        menstrualCycle);
                menstrualCycleDao.executeRawNoArgs(entry);
            }

            String location = columns[locationIndex];
            if (location != null) {
                String entry = String.format(Locale.ENGLISH, "insert into %s (%s, %s, %s) "
                                + "values('%s', '%s', 0)",
                        "migrainepatientlocation", "migraine_event_id",
                        "event_info_id",
                        "event_selection_time", columns[idIndex],
                        location);
                locationDao.executeRawNoArgs(entry);
            }
        }

        // The source columns are dropped only after every row has been copied; an exception inside
        // the loop ends the method before this point, leaving the old columns in migraineevent.
        List<String> columnsUpdated = Arrays.asList("painIntensity",
                "menstrualCycleStatus", "location_id");
        UpdateScriptUtil.dropTableColumn(connectionSource, MigraineEvent.class, columnsUpdated);
    }
}
