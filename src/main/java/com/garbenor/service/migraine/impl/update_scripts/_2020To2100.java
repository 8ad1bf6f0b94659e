/*
 * Moves the database schema and some data from version 2020 to 2100 in one ordered pass of raw SQL
 * and UpdateScriptUtil calls. It adds creationTime columns, clears zero pain intensities, fills
 * empty user ids in table b from the stored patient id, drops and renames columns, creates the
 * doctorevent table, and adds intake_time to migrainemedication. It ends by giving a primary key
 * to each existing entity table that lacks one, choosing the key type from the ORMLite field
 * metadata. The relation-table renames live in a static helper that skips tables not present in
 * the database.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.migraineapp.dao.DatabaseHelper;
import com.garbenor.service.migraine.MigraineAttackType;
import com.garbenor.service.migraine.MigraineMedication;
import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.garbenor.service.migraine.MigrainePainTrigger;
import com.garbenor.service.migraine.MigrainePatientActivity;
import com.garbenor.service.migraine.MigrainePatientAura;
import com.garbenor.service.migraine.MigraineSymptom;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.FieldConverter;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import services.medication.DoctorEvent;
import services.migraine.MigraineEvent;
import services.migraine.PatientLocation;
import services.sleep.SleepEvent;

public class _2020To2100 implements UpdateScript {

    private static final String TAG = _2020To2100.class.getName();
    
    /**
     * Old and new name of the column renamed on both the pain relief action and the medication
     * tables.
     */
    private static final String SCALE_COLUMN_NAME = "scale";
    private static final String STATE_COLUMN_NAME = "state";

    /**
     * Pre-2100 names of the per-relation id columns; renameMigraineRelationsColumns renames each
     * of them to event_info_id.
     */
    public static final String MEDICATION_ID_COLUMN_NAME = "medication_id";
    public static final String PAIN_ATTACK_TYPE_ID_COLUMN_NAME = "attack_type_id";
    public static final String PAIN_RELIEF_ACTION_ID_COLUMN_NAME = "action_id";
    public static final String PAIN_TRIGGER_ID_COLUMN_NAME = "trigger_id";
    public static final String PATIENT_ACTIVITY_ID_COLUMN_NAME = "activity_id";
    public static final String PATIENT_AURA_ID_COLUMN_NAME = "aura_id";
    public static final String SYMPTOM_ID_COLUMN_NAME = "symptom_id";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2020 to 2100";

    @Override
    public int getFromVersion() {
        return 2020;
    }

    @Override
    public int getToVersion() {
        // Returns 2099, one below the 2100 reported by getResultingVersion, the same pattern every
        // script here follows.
        return 2099;
    }

    public int getResultingVersion() {
        return 2100;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<MigraineEvent, String> migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);

        migraineEventDao.executeRaw("ALTER TABLE migraineevent ADD COLUMN creationTime BIGINT");
        // Rows whose painIntensity is 0 end up NULL; other values, including existing NULLs, stay
        // as they are.
        migraineEventDao.executeRaw("UPDATE migraineevent SET painIntensity = NULL WHERE painIntensity = 0");

        Dao<SleepEvent, String> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        sleepEventDao.executeRaw("ALTER TABLE b ADD COLUMN creationTime BIGINT");

        SettingsRepository settingsRepository = SettingsRepositoryFactory.Companion.getInstance();
        // Falls back to -1 when no patientId is stored, so with an empty setting every NULL userId
        // in b becomes -1; a stored id of 42 gives "UPDATE b SET userId = 42 WHERE userId IS
        // NULL".
        Long patientId = settingsRepository.getLong("patientId", -1L);
        sleepEventDao.executeRaw("UPDATE b SET userId = " + patientId.toString() + " WHERE userId IS NULL");

        UpdateScriptUtil
                .dropTableColumn(connectionSource, MigraineEvent.class, Collections.singletonList("trackedChanges"));

        UpdateScriptUtil.renameTableColumn(connectionSource, MigrainePainReliefAction.class, STATE_COLUMN_NAME,
                SCALE_COLUMN_NAME);

        // Runs between the two state-to-scale renames; unlike them, it first checks that each
        // relation table exists.
        renameMigraineRelationsColumns(connectionSource, migraineEventDao);

        UpdateScriptUtil.renameTableColumn(connectionSource, MigraineMedication.class, STATE_COLUMN_NAME,
                SCALE_COLUMN_NAME);

        Dao<DoctorEvent, String> doctorEventDao = DaoManager.createDao(connectionSource, DoctorEvent.class);

        // Declares the doctorevent columns by hand, with _id as the VARCHAR primary key and appId,
        // startTime, endTime and _id as the NOT NULL columns.
        String tableInfoSql = "CREATE TABLE `doctorevent` ("
                + "`appId` VARCHAR NOT NULL , "
                + "`creationTime` BIGINT , "
                + "`startTime` BIGINT NOT NULL, "
                + "`endTime` BIGINT NOT NULL , "
                + "`deviceId` VARCHAR , "
                + "`doctor` VARCHAR , "
                + "`notes` VARCHAR , "
                + "`timeZone` INTEGER ,"
                + "`endTimeZone` INTEGER , "
                + "`treatment` VARCHAR , "
                + "`userId` BIGINT , "
                + "`_id` VARCHAR NOT NULL , "
                + "`lastModifiedTime` VARCHAR , "
                + "`serverId` BIGINT , "
                + "`syncState` VARCHAR , PRIMARY KEY (`_id`) )";

        // A plain CREATE TABLE with no IF NOT EXISTS, so a database that already has doctorevent
        // makes executeRaw throw SQLException and the remaining steps do not run.
        doctorEventDao.executeRaw(tableInfoSql);

        Dao<MigraineMedication, String> migraineMedicationDao = DaoManager.createDao(connectionSource, MigraineMedication.class);
        migraineMedicationDao.executeRaw("ALTER TABLE migrainemedication ADD COLUMN intake_time BIGINT");

        UpdateScriptUtil.dropTableColumn(connectionSource, PatientLocation.class,
                Arrays.asList("accuracyRadius", "latitude", "longitude"));

        // give a primary key to every existing table that has none
        for (Class<?> clazz : DatabaseHelper.Companion.getENTITY_CLASSES()) {
            // Builds the table config from the class's ORMLite annotations, which supplies both
            // the table name and the field types used below.
            DatabaseTableConfig<?> config = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), clazz);
            String tableName = config.getTableName();
            // Only tables that exist and report no primary key column are changed; a table already
            // keyed, or never created, is skipped. migraineEventDao serves here only as the handle
            // for these schema lookups.
            if (UpdateScriptUtil.tableExists(migraineEventDao, tableName)
                    && UpdateScriptUtil.getPrimaryKeyColumnName(migraineEventDao, tableName) == null) {
                FieldType[] fieldTypes = config.getFieldTypes(connectionSource.getDatabaseType());
                for (FieldType fieldType : fieldTypes) {
                    // A generated id becomes INTEGER PRIMARY KEY AUTOINCREMENT; other id fields
                    // are typed from the SQL type of their converter, so a String id maps to
                    // SqlType.STRING and gets TEXT PRIMARY KEY, while a numeric id gets INTEGER
                    // PRIMARY KEY. Fields that are neither kind of id are left untouched.
                    if (fieldType.isGeneratedId()) {
                        UpdateScriptUtil.updateTableColumnTypes(connectionSource, clazz, "INTEGER PRIMARY KEY AUTOINCREMENT",
                                fieldType.getColumnName());
                    } else if (fieldType.isId()) {
                        FieldConverter converter = connectionSource.getDatabaseType().getFieldConverter(fieldType.getDataPersister(),
                                fieldType);
                        if (converter.getSqlType() == SqlType.STRING) {
                            UpdateScriptUtil.updateTableColumnTypes(connectionSource, clazz, "TEXT PRIMARY KEY", fieldType.getColumnName());
                        } else {
                            UpdateScriptUtil.updateTableColumnTypes(connectionSource, clazz, "INTEGER PRIMARY KEY",
                                    fieldType.getColumnName());
                        }
                    }
                }
            }
        }
    }

    /**
     * For each of the seven relation tables that exists, renames its own id column to
     * event_info_id, so all of them share one column name; a table missing from the database is
     * skipped instead of failing. It is static and package-private and uses the DAO only for the
     * existence checks.
     */
    static void renameMigraineRelationsColumns(ConnectionSource connectionSource, Dao<MigraineEvent, String> migraineEventDao)
            throws SQLException {
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migraineattacktype")) {
            UpdateScriptUtil.renameTableColumn(connectionSource, MigraineAttackType.class, PAIN_ATTACK_TYPE_ID_COLUMN_NAME,
                    "event_info_id");
        }
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migrainemedication")) {
            UpdateScriptUtil.renameTableColumn(connectionSource, MigraineMedication.class, MEDICATION_ID_COLUMN_NAME,
                    "event_info_id");
        }
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migrainepainreliefaction")) {
            UpdateScriptUtil.renameTableColumn(connectionSource, MigrainePainReliefAction.class, PAIN_RELIEF_ACTION_ID_COLUMN_NAME,
                    "event_info_id");
        }
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migrainepaintrigger")) {
            UpdateScriptUtil.renameTableColumn(connectionSource, MigrainePainTrigger.class, PAIN_TRIGGER_ID_COLUMN_NAME,
                    "event_info_id");
        }
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migrainepatientactivity")) {
            UpdateScriptUtil.renameTableColumn(connectionSource, MigrainePatientActivity.class, PATIENT_ACTIVITY_ID_COLUMN_NAME,
                    "event_info_id");
        }
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migrainepatientaura")) {

            UpdateScriptUtil.renameTableColumn(connectionSource, MigrainePatientAura.class, PATIENT_AURA_ID_COLUMN_NAME,
                    "event_info_id");
        }
        if (UpdateScriptUtil.tableExists(migraineEventDao, "migrainesymptom")) {
            UpdateScriptUtil.renameTableColumn(connectionSource, MigraineSymptom.class, SYMPTOM_ID_COLUMN_NAME,
                    "event_info_id");
        }
    }
}
