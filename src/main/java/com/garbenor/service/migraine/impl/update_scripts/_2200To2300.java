/*
 * Moves the schema from 2200 to 2300. It adds first_use_date and medication_reminders to
 * Medication and backfills first_use_date from the earliest linked migraine start, marking each
 * changed medication row as UPDATED with a fresh lastModifiedTime. It adds a type column with a
 * default to the three event tables and copies timeZone into endTimeZone for doctor events. It
 * then counts UNACCEPTED events in those tables to set a settings flag, and last calls
 * modifySyncableSyncState for each event class.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import services.common.SyncState;
import services.event.EventType;
import services.medication.DoctorEvent;
import services.migraine.Medication;
import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

import utils.DateUtils2;

public class _2200To2300 implements UpdateScript {

    private static final String TAG = _2200To2300.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2200 to 2300";

    private static final String LAST_MODIFIED_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final String ADD_EVENT_TYPE_COLUMN_WITH_DEFAULT_VALUE = "ALTER TABLE %s ADD COLUMN type VARCHAR DEFAULT %s";

    private static final String UPDATE_DOCTOR_EVENT_QUERY = "UPDATE doctorevent SET endTimeZone=timeZone";

    private static final String UPDATE_MEDICATION_FIRST_USE_DATE_QUERY =
            "UPDATE Medication SET first_use_date = %1$d, syncState = '%2$s', lastModifiedTime = '%3$s' WHERE _id = '%4$s'";

    /**
     * Public settings key, set to true only when at least one UNACCEPTED event was found.
     */
    public static final String NEED_UPDATE_CREATION_TIME_PREF = "NEED_UPDATE_CREATION_TIME_PREF";

    /**
     * One row of the first-use query; firstUseDate is null when min(startTime) came back NULL.
     */
    private static class MedicationFirstUseDate {
        final String medicationId;
        final Long firstUseDate;

        public MedicationFirstUseDate(String medicationId, Long firstUseDate) {
            this.medicationId = medicationId;
            this.firstUseDate = firstUseDate;
        }
    }

    @Override
    public int getFromVersion() {
        return 2200;
    }

    @Override
    public int getToVersion() {
        return 2299;
    }

    public int getResultingVersion() {
        return 2300;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<Medication, String> medicationDao = DaoManager.createDao(connectionSource, Medication.class);
        medicationDao.executeRaw("ALTER TABLE Medication ADD COLUMN first_use_date BIGINT");
        medicationDao.executeRaw("ALTER TABLE Medication ADD COLUMN medication_reminders VARCHAR");

        // earliest migraine start time for each medication that was used
        String query =
                "SELECT A.event_info_id, min(B.startTime) FROM migrainemedication A " +
                        "INNER JOIN migraineevent B " +
                        "WHERE A.migraine_event_id = B._id " +
                        "GROUP BY A.event_info_id";
        // Joining on migraine_event_id and grouping by event_info_id yields one row per medication
        // linked to at least one migraine event; unlinked medications get no row and keep
        // first_use_date NULL. The mapper parses column 1 with Long.parseLong, so "1500" becomes
        // 1500L, while a non-numeric value would throw NumberFormatException.
        GenericRawResults<MedicationFirstUseDate> results = medicationDao.queryRaw(query, (columnNames, resultColumns) -> {
            String medicationId = resultColumns[0];
            String firstUseDateString = resultColumns[1];
            Long firstUseDate = (firstUseDateString == null) ? null : Long.parseLong(firstUseDateString);
            return new MedicationFirstUseDate(medicationId, firstUseDate);
        });

        for (MedicationFirstUseDate result : results) {
            // set first use date to 00:00:00 of the day
            if (result.firstUseDate != null) {
                Date firstUseDate = DateUtils2.getDayPartOfADate(new Date(result.firstUseDate));
                // Formats the current time to millisecond precision once per updated row, so rows
                // in one run can carry slightly different lastModifiedTime values.
                String lastModifiedTime = new SimpleDateFormat(LAST_MODIFIED_TIME_FORMAT)
                        .format(new Date());
                // Locale.US keeps the %1$d digits ASCII whatever the device locale; the template
                // wraps the sync state, timestamp and id in single quotes.
                String sql = String.format(Locale.US, UPDATE_MEDICATION_FIRST_USE_DATE_QUERY, firstUseDate.getTime(),
                        SyncState.UPDATED, lastModifiedTime, result.medicationId);
                medicationDao.executeRaw(sql);
            }
        }

        Dao<MigraineEvent, String> migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
        // Existing rows take the default named by EventType: TIME for migraineevent and b, DATE
        // for doctorevent.
        migraineEventDao.executeRaw(String.format(ADD_EVENT_TYPE_COLUMN_WITH_DEFAULT_VALUE, "migraineevent",
                EventType.TIME.name()));
        migraineEventDao
                .executeRaw(String.format(ADD_EVENT_TYPE_COLUMN_WITH_DEFAULT_VALUE, "b", EventType.TIME.name()));
        migraineEventDao.executeRaw(String.format(ADD_EVENT_TYPE_COLUMN_WITH_DEFAULT_VALUE, "doctorevent", EventType.DATE.name()));
        // set endTimeZone of doctor events to their timeZone
        migraineEventDao.executeRaw(UPDATE_DOCTOR_EVENT_QUERY);

        Dao<SleepEvent, String> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
        Dao<DoctorEvent, String> doctorEventDao = DaoManager.createDao(connectionSource, DoctorEvent.class);

        // The three counts are summed, so a single UNACCEPTED row in any one table is enough to
        // raise the flag.
        Long nUnacceptedEvents = 0L;
        nUnacceptedEvents += migraineEventDao.queryBuilder().where().eq("syncState", SyncState.UNACCEPTED)
                .countOf();
        nUnacceptedEvents += sleepEventDao.queryBuilder().where().eq("syncState", SyncState.UNACCEPTED)
                .countOf();
        nUnacceptedEvents += doctorEventDao.queryBuilder().where().eq("syncState", SyncState.UNACCEPTED)
                .countOf();

        // With no UNACCEPTED events the preference is left as it was, not set to false.
        if (nUnacceptedEvents > 0) {
            SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
            editor.putBoolean(NEED_UPDATE_CREATION_TIME_PREF, true);
            editor.apply();
        }

        // Runs after the count, so the count sees the syncState values from before these calls.
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, MigraineEvent.class);
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, SleepEvent.class);
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, DoctorEvent.class);
    }
}
