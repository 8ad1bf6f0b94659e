/*
 * Migrates the local database from version 1660 to 1700 in one update call. It adds catchStatus
 * and catchDate columns to the pain trigger and daily pain trigger tables, and adds a category
 * column to each class in NAMED_PATIENT_CUSTOMIZABLE_CLASSES. It then creates the
 * NamedPatientCustomizableOrder table. When settings hold a patient id, it builds one order row
 * per customizable type from that type's existing rows, using TABLE_NAMES and NONE_NAMES. Finally
 * it shifts the day value of daily pain triggers by the time zone's daylight-saving amount and
 * sets a settings flag asking for the orders to be fetched.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.SequenceGenerator;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import services.common.SyncState;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.NamedPatientCustomizableType;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;

public class _1660To1700 implements UpdateScript {

    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._1660To1700";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1660 to 1700";

    /**
     * Format pattern for the order query, where %s takes a table name from TABLE_NAMES, for
     * example SELECT remoteId, name FROM symptom. The first column read back must parse as a long.
     */
    private static final String SELECT_ORDER_IDS =
        "SELECT remoteId, name FROM %s";
    private static final String CATCH_STATUS = "catchStatus";
    private static final String CATCH_DATE = "catchDate";
    private static final String CATEGORY = "category";

    /**
     * Filled by the instance initializer and looked up by the class from each type's
     * getSupportedClass, so a supported class missing from these maps yields a null table name or
     * a null list of none names.
     */
    private final Map<Class, String> TABLE_NAMES = new HashMap<>();
    private final Map<Class, String[]> NONE_NAMES = new HashMap<>();

    /**
     * The concrete named patient customizable classes that get a category column.
     */
    private final static Class[] NAMED_PATIENT_CUSTOMIZABLE_CLASSES =
        new Class[] {
            Medication.class,
            PainReliefAction.class,
            PainTrigger.class,
            PatientAura.class,
            PatientActivity.class,
            PatientLocation.class,
            Symptom.class,
            DailyPainTrigger.class
        };

    {
        TABLE_NAMES.put(Medication.class, "Medication");
        NONE_NAMES.put(Medication.class, Medication.NONE_NAMES);
        TABLE_NAMES.put(PainReliefAction.class, "painreliefaction");
        NONE_NAMES.put(PainReliefAction.class, PainReliefAction.NONE_NAMES);
        TABLE_NAMES.put(PainTrigger.class, "paintrigger");
        NONE_NAMES.put(PainTrigger.class, PainTrigger.NONE_NAMES);
        TABLE_NAMES.put(PatientAura.class, "patientaura");
        NONE_NAMES.put(PatientAura.class, PatientAura.NONE_NAMES);
        TABLE_NAMES.put(PatientActivity.class, "patientactivity");
        NONE_NAMES.put(PatientActivity.class, PatientActivity.NONE_NAMES);
        TABLE_NAMES.put(PatientLocation.class, "patientlocation");
        NONE_NAMES.put(PatientLocation.class, PatientLocation.NONE_NAMES);
        TABLE_NAMES.put(Symptom.class, "symptom");
        NONE_NAMES.put(Symptom.class, Symptom.NONE_NAMES);
        TABLE_NAMES.put(DailyPainTrigger.class, "dailypaintrigger");
        // DailyPainTrigger shares PainTrigger's list of none names.
        NONE_NAMES.put(DailyPainTrigger.class, PainTrigger.NONE_NAMES);
    }

    public int getFromVersion() {
        return 1660;
    }

    public int getResultingVersion() {
        return 1700;
    }

    /**
     * Reports 1699, one below the 1700 from getResultingVersion.
     */
    @Override
    public int getToVersion() {
        return 1699;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // add catch status and date columns to paintrigger
        Dao<PainTrigger, Long> ptTriggerDao = DaoManager.createDao(connectionSource, PainTrigger.class);
        // SQLite rejects adding a column that already exists, so running this script twice on the
        // same database fails here. Existing rows get NULL in the new columns.
        ptTriggerDao.executeRaw("Alter Table paintrigger Add Column catchStatus VARCHAR");
        ptTriggerDao.executeRaw("Alter Table paintrigger Add Column catchDate VARCHAR");


        // add catch status and date columns to dailypaintrigger
        Dao<DailyPainTrigger, Long> ptDmTriggerDao = DaoManager.createDao(connectionSource, DailyPainTrigger.class);
        ptDmTriggerDao.executeRaw("Alter Table dailypaintrigger Add Column catchStatus VARCHAR");
        ptDmTriggerDao.executeRaw("Alter Table dailypaintrigger Add Column catchDate VARCHAR");

        // add columns for all the concrete named patient customizables

        for (Class clazz : NAMED_PATIENT_CUSTOMIZABLE_CLASSES) {
            Dao dao = DaoManager.createDao(connectionSource, clazz);
            // The table name comes from the class's ORMLite table config, not from TABLE_NAMES, so
            // the ALTER targets whatever table the class maps to.
            DatabaseTableConfig config = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);

            dao.executeRaw("Alter Table " + config.getTableName() + " Add Column category VARCHAR");
        }

        //create a new table for the named patient customizable orders
        long patientId = SettingsRepositoryFactory.Companion.getInstance().getLong("patientId", -1L);

        // Created before the patient check, so the table exists whether or not order rows are
        // written below. createTable throws SQLException if the table is already there.
        TableUtils.createTable(connectionSource, NamedPatientCustomizableOrder.class);

        // -1 is the default passed to getLong and means no patientId is stored. In that case no
        // order rows are created and the new table stays empty.
        if (patientId != -1L) { // if patient already exists
            SequenceGenerator sequenceGenerator = SequenceGenerator.getInstance();
            Dao<NamedPatientCustomizableOrder, Object> dao = DaoManager.createDao(connectionSource,NamedPatientCustomizableOrder.class);
            for (NamedPatientCustomizableType type :NamedPatientCustomizableType.values()) {
                // ATTACK_TYPE gets no order row, and every other value of
                // NamedPatientCustomizableType gets exactly one.
                if(type.equals(NamedPatientCustomizableType.ATTACK_TYPE)) //skip attack type
                    continue;

                Class<?> cls = type.getSupportedClass();
                Dao supportDao = DaoManager.createDao(connectionSource, cls);

                List<Long> namedPatientCustomizableIds = new ArrayList<>();
                // The query has no WHERE clause, so every stored row of the type's table ends up
                // in the order list.
                GenericRawResults<String[]> results =
                        supportDao.queryRaw(
                                String.format(Locale.US, SELECT_ORDER_IDS, TABLE_NAMES.get(cls)));
                try {
                    for (String[] result : results) {
                        // parseLong throws NumberFormatException if remoteId is null or not
                        // numeric, which aborts the whole update.
                        long id = Long.parseLong(result[0]);
                        String name = result[1];
                        // "none" entries go first
                        if (Arrays.asList(NONE_NAMES.get(cls)).contains(name)) {
                            // Each none entry is inserted at index 0, so none entries lead the
                            // list in reverse of read order, while other ids keep query order. For
                            // example, rows A (none), B, C (none) give [C, A, B].
                            namedPatientCustomizableIds.add(0, id);
                        } else {
                            namedPatientCustomizableIds.add(id);
                        }
                    }
                } finally {
                    try {
                        // Closing in finally releases the results even if parsing throws. A
                        // failure to close is only printed, not rethrown, so it never replaces an
                        // exception from the loop.
                        results.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                NamedPatientCustomizableOrder namedPatientCustomizableOrder =
                        new NamedPatientCustomizableOrder(
                                patientId, NamedPatientCustomizableType.forClass(cls));
                // The client id is the next SequenceGenerator value for
                // NamedPatientCustomizableOrder, stored as a string.
                namedPatientCustomizableOrder.setClientId(String.valueOf(sequenceGenerator.next(connectionSource.getDatabaseType(), NamedPatientCustomizableOrder.class)));
                namedPatientCustomizableOrder.setNamedPatientCustomizableIds(namedPatientCustomizableIds);
                namedPatientCustomizableOrder.setSyncState(SyncState.UNMODIFIED);
                namedPatientCustomizableOrder.setLastModifiedTime(new Date(1));
                dao.create(namedPatientCustomizableOrder);
            }
        }

        //fix daily pain trigger records timezone offset.
        int offset = Calendar.getInstance().getTimeZone().getDSTSavings();

        // getDSTSavings gives the zone's daylight-saving shift in milliseconds: 3600000 for a
        // one-hour shift and 0 for zones without DST. With 0, day values stay the same, but
        // matched rows are still marked UPDATED with a new lastModifiedTime.
        UpdateBuilder<DailyPainTrigger, Long> daoDailyTriggerBuilder = ptDmTriggerDao.updateBuilder();
        daoDailyTriggerBuilder.updateColumnValue("syncState", SyncState.UPDATED); // set syncState as UPDATED
        daoDailyTriggerBuilder.updateColumnValue("lastModifiedTime",new Date()); // update modified time
        // The subtraction runs in SQL, so every matched row moves by the same offset in one
        // statement. With offset 3600000, a day of 86400000 * 3 + 3600000 becomes 86400000 * 3.
        daoDailyTriggerBuilder.updateColumnExpression("day", "day - "  + offset);
        // The raw test keeps only rows whose day is not an exact multiple of 86400000, the
        // milliseconds in a day, so values already on a day boundary are not shifted. The %% in
        // the format becomes a literal % for SQL modulo. The raw test is joined to the syncState
        // test, which lets through rows that are not DESTROYED or have no syncState.
        daoDailyTriggerBuilder.where().ne("syncState", SyncState.DESTROYED)
                .or().isNull("syncState").and().raw(String.format(Locale.US, "%s %% %d != 0", "day", 86400000L));
        daoDailyTriggerBuilder.update();

        // The flag is written only after every step above has succeeded, so an earlier
        // SQLException leaves it unset.
        SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
        editor.putBoolean("FETCH_NAMED_PATIENT_CUSTOMIZABLE_ORDERS_NEEDED", true);
        editor.apply();
    }
}
