/*
 * Finds the join rows that link migraine events to symptoms, and lists the Symptom rows recorded
 * for an event. Queries are built lazily with SelectArg placeholders, prepared once, and cached in
 * fields. Each call rebinds the argument values and runs the cached query. Join-row lookups use
 * the inherited migraineEventInfoDao. The symptom list uses a Symptom DAO created in the
 * constructor. Checked SQL failures become RuntimeException, except in getSymptomsForEvent, which
 * throws SQLException.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigraineSymptom;
import com.garbenor.service.migraine.Symptom;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MigraineSymptomDAO extends MigraineEventInfoBaseDAO<MigraineSymptom> {

    /**
     * These prepared queries are null until first use and are then reused; argument values stay
     * bound between calls.
     */
    private PreparedQuery<Symptom> symptomsForEventQuery = null;
    private PreparedQuery<MigraineSymptom> findOneQuery = null;
    private PreparedQuery<MigraineSymptom> findBySymptomQuery = null;
    private final Dao<Symptom, Long> symptomDao;

    public MigraineSymptomDAO(ConnectionSource connectionSource) {
        super(connectionSource, MigraineSymptom.class);
        try {
            // The SQLException is turned into an unchecked exception so the constructor declares
            // nothing.
            this.symptomDao = DaoManager.createDao(connectionSource, Symptom.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public MigraineSymptom find(final MigraineSymptom info) {
        // Looks the row up by the event and symptom it references.
        return this.find(info.getMigraineEvent(), info.getSymptom());
    }

    /**
     * Returns the first join row with this event and symptom, or null if none exists.
     */
    public MigraineSymptom find(final MigraineEvent event, final Symptom symptom) {
        try {
        if (null == findOneQuery) {
            final QueryBuilder<MigraineSymptom, Long> queryBuilder = migraineEventInfoDao.queryBuilder();
            final Where<?, ?> where = queryBuilder.where();
            where.eq("migraine_event_id", new SelectArg()).and().eq("symptom_id", new SelectArg());
            findOneQuery = queryBuilder.prepare();
        }
        findOneQuery.setArgumentHolderValue(0, event);
        findOneQuery.setArgumentHolderValue(1, symptom);
        return migraineEventInfoDao.queryForFirst(findOneQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns all join rows for the symptom id, for any event; the list is empty when there are no
     * matches.
     */
    public List<MigraineSymptom> findBySymptom(final long symptomId) {
        try {
        if (null == findBySymptomQuery) {
            final QueryBuilder<MigraineSymptom, Long> queryBuilder = migraineEventInfoDao.queryBuilder();
            final Where<?, ?> where = queryBuilder.where();
            where.eq("symptom_id", new SelectArg());
            findBySymptomQuery = queryBuilder.prepare();
        }
        findBySymptomQuery.setArgumentHolderValue(0, symptomId);
        return migraineEventInfoDao.query(findBySymptomQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Argument index 0 is the subquery's event placeholder, since the outer query has no
     * placeholders of its own.
     */
    public List<Symptom> getSymptomsForEvent(final MigraineEvent migraineEvent) throws SQLException {
        if (null == symptomsForEventQuery) {
            symptomsForEventQuery = makeSymptomsForEventQuery();
        }
        symptomsForEventQuery.setArgumentHolderValue(0, migraineEvent);
        return symptomDao.query(symptomsForEventQuery);
    }
    
    /**
     * Produces: select symptoms where _id IN (select symptom_id from join rows where
     * migraine_event_id = ?).
     */
    private PreparedQuery<Symptom> makeSymptomsForEventQuery() throws SQLException {
        final QueryBuilder<MigraineSymptom, Long> firstQuery = migraineEventInfoDao.queryBuilder();
        // Only symptom_id is selected, so the subquery yields one column to compare _id against.
        firstQuery.selectColumns("symptom_id");
        final SelectArg eventSelectArg = new SelectArg();
        firstQuery.where().eq("migraine_event_id", eventSelectArg);

        final QueryBuilder<Symptom, Long> symptomQuery = symptomDao.queryBuilder();
        symptomQuery.where().in("_id", firstQuery);
        
        return symptomQuery.prepare();
    }

}
