/*
 * Stores and queries the rows that link a migraine event to a medication in a given migraine
 * state. find matches on event, medication and state together, and the base class's createOrUpdate
 * and delete rely on it, so one medication is kept once per event and state. Each query is built
 * on first use and cached in a field, and every call overwrites the cached query's argument values
 * before running it. getMedicationsForEvent returns the Medication rows themselves by filtering
 * the medication table through a subquery on the link table.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigraineMedication;
import com.garbenor.service.migraine.MigraineState;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MigraineMedicationDAO extends MigraineEventInfoBaseDAO<MigraineMedication> {

    /**
     * Each is null until the first call that needs it, then reused with fresh argument values on
     * every later call.
     */
    private PreparedQuery<Medication> medicationsForEventQuery = null;
    private PreparedQuery<MigraineMedication> findOneQuery = null;
    private PreparedQuery<MigraineMedication> findByMedicationQuery = null;

    /**
     * Second Dao over the medication table, needed because getMedicationsForEvent returns
     * Medication rows rather than link rows.
     */
    private final Dao<Medication, Long> medicationDao;

    public MigraineMedicationDAO(final ConnectionSource connectionSource) {
        super(connectionSource, MigraineMedication.class);
        try {
            medicationDao = DaoManager.createDao(connectionSource, Medication.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MigraineMedication find(final MigraineMedication migraineMedication) {
        return find(migraineMedication.getMigraineEvent(), migraineMedication.getMedication(), migraineMedication.getState());
    }

    /**
     * Argument holder indexes follow the order of the SelectArg placeholders in the where clause:
     * 0 is the event, 1 the medication, 2 the state. queryForFirst yields null when no row
     * matches, which the base class reads as not yet stored.
     */
    public MigraineMedication find(final MigraineEvent migraineEvent, final Medication medication, final MigraineState state) {
        try {
        if(findOneQuery == null) {
            final QueryBuilder<MigraineMedication, Long> qb = migraineEventInfoDao.queryBuilder();
            qb.where().eq("migraine_event_id", new SelectArg())
                    .and().eq("medication_id", new SelectArg())
                    .and().eq("state", new SelectArg());
            findOneQuery = qb.prepare();
        }

        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, medication);
        findOneQuery.setArgumentHolderValue(2, state);

        return migraineEventInfoDao.queryForFirst(findOneQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Query by medication.
     *
     * @param medicationId The medication id to query by.
     * @return The query result.
     */
    public List<MigraineMedication> findByMedication(final long medicationId) {
        try {
        if(findByMedicationQuery == null) {
            final QueryBuilder<MigraineMedication, Long> qb = migraineEventInfoDao.queryBuilder();
            qb.where().eq("medication_id", new SelectArg());
            findByMedicationQuery = qb.prepare();
        }

        // The raw id is bound here, while find binds the Medication object to the same
        // medication_id column.
        findByMedicationQuery.setArgumentHolderValue(0, medicationId);

        return migraineEventInfoDao.query(findByMedicationQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Medication> getMedicationsForEvent(final MigraineEvent migraineEvent, final MigraineState state) throws SQLException {
        if(medicationsForEventQuery == null) {
            medicationsForEventQuery = makeMedicationsForEventQuery();
        }
        medicationsForEventQuery.setArgumentHolderValue(0, migraineEvent);
        medicationsForEventQuery.setArgumentHolderValue(1, state);
        return medicationDao.query(medicationsForEventQuery);
    }

    /**
     * Builds a query for medications whose _id appears in the medication_id column of the link
     * rows for one event and state. Both placeholders sit in the inner query and take indexes 0
     * and 1 of the prepared outer query. Because IN filters rather than joins, a medication named
     * by several link rows is still returned once.
     */
    private PreparedQuery<Medication> makeMedicationsForEventQuery() throws SQLException {
        final QueryBuilder<MigraineMedication, Long> migraineMedicationQb = migraineEventInfoDao.queryBuilder();
        migraineMedicationQb.selectColumns("medication_id");
        final SelectArg migraineEventArg = new SelectArg();
        final SelectArg stateArg = new SelectArg();
        migraineMedicationQb.where().eq("migraine_event_id", migraineEventArg)
                .and().eq("state", stateArg);

        final QueryBuilder<Medication, Long> medicationQb = medicationDao.queryBuilder();
        medicationQb.where().in("_id", migraineMedicationQb);

        return medicationQb.prepare();
    }
}
