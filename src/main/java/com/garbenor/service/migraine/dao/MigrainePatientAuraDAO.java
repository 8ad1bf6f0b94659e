/*
 * Finds the join rows that link migraine events to patient auras, and lists the auras attached to
 * a given event. Each query is built on first use with SelectArg placeholders, prepared, and
 * stored in a field. Later calls only bind new argument values and run it, so the SQL is built
 * once per instance. Row lookups run through the inherited migraineEventInfoDao. The aura list
 * runs through a second DAO for PatientAura that the constructor creates. SQLException is rethrown
 * as RuntimeException, except by getPatientAurasForEvent, which declares it.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigrainePatientAura;
import com.garbenor.service.migraine.PatientAura;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MigrainePatientAuraDAO extends MigraineEventInfoBaseDAO<MigrainePatientAura> {

    /**
     * The three prepared queries stay null until the method that uses each one first runs; after
     * that they are reused, with bound arguments kept from the previous call.
     */
    private PreparedQuery<PatientAura> patientAurasForEventQuery = null;
    private PreparedQuery<MigrainePatientAura> findOneQuery = null;
    private PreparedQuery<MigrainePatientAura> findByAuraQuery = null;
    /**
     * Reads PatientAura rows directly; only the event-to-auras subquery uses it.
     */
    private final Dao<PatientAura, Long> patientAuraDao;

    public MigrainePatientAuraDAO(ConnectionSource connectionSource) {
        super(connectionSource, MigrainePatientAura.class);
        try {
            // The SQLException is wrapped as unchecked so that callers constructing the DAO need
            // no throws clause.
            this.patientAuraDao = DaoManager.createDao(connectionSource, PatientAura.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public MigrainePatientAura find(final MigrainePatientAura info) {
        // Matches on the event and aura objects that the given join row refers to, not on the
        // row's own id.
        return this.find(info.getMigraineEvent(), info.getPatientAura());
    }

    /**
     * Returns the first join row with both this event and this aura, or null when there is none.
     */
    public MigrainePatientAura find(final MigraineEvent event, final PatientAura aura) {
        try {
        if (null == findOneQuery) {
            final QueryBuilder<MigrainePatientAura, Long> queryBuilder = migraineEventInfoDao.queryBuilder();
            final Where<?, ?> where = queryBuilder.where();
            where.eq("migraine_event_id", new SelectArg()).and().eq("aura_id", new SelectArg());
            findOneQuery = queryBuilder.prepare();
        }
        findOneQuery.setArgumentHolderValue(0, event);
        findOneQuery.setArgumentHolderValue(1, aura);
        return migraineEventInfoDao.queryForFirst(findOneQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns every join row for the aura id, across all events; the list is empty when none
     * match.
     */
    public List<MigrainePatientAura> findByAura(final long auraId) {
        try {
        if (null == findByAuraQuery) {
            final QueryBuilder<MigrainePatientAura, Long> queryBuilder = migraineEventInfoDao.queryBuilder();
            final Where<?, ?> where = queryBuilder.where();
            where.eq("aura_id", new SelectArg());
            findByAuraQuery = queryBuilder.prepare();
        }
        findByAuraQuery.setArgumentHolderValue(0, auraId);
        return migraineEventInfoDao.query(findByAuraQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The single bound argument, index 0, is the placeholder inside the subquery, because the
     * outer query adds none of its own.
     */
    public List<PatientAura> getPatientAurasForEvent(final MigraineEvent migraineEvent) throws SQLException {
        if (null == patientAurasForEventQuery) {
            patientAurasForEventQuery = makePatientAurasForEventQuery();
        }
        patientAurasForEventQuery.setArgumentHolderValue(0, migraineEvent);
        return patientAuraDao.query(patientAurasForEventQuery);
    }
    
    /**
     * Builds a query of the form: select auras where _id IN (select aura_id from join rows where
     * migraine_event_id = ?).
     */
    private PreparedQuery<PatientAura> makePatientAurasForEventQuery() throws SQLException {
        final QueryBuilder<MigrainePatientAura, Long> firstQuery = migraineEventInfoDao.queryBuilder();
        // The subquery selects only aura_id, because an IN clause compares against a single
        // column.
        firstQuery.selectColumns("aura_id");
        final SelectArg eventSelectArg = new SelectArg();
        firstQuery.where().eq("migraine_event_id", eventSelectArg);

        final QueryBuilder<PatientAura, Long> patientAuraQuery = patientAuraDao.queryBuilder();
        patientAuraQuery.where().in("_id", firstQuery);

        return patientAuraQuery.prepare();
    }

}
