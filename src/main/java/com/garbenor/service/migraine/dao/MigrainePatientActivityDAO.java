/*
 * Stores and queries the rows that link a migraine event to a patient activity. As with triggers
 * there is no state column: find matches on event and activity only, so the base class's
 * createOrUpdate keeps one row per activity per event. Each query is built on first use and cached
 * in a field, and every call overwrites the cached query's argument values before running it.
 * getPatientActivitiesForEvent returns the PatientActivity rows themselves through a subquery on
 * the link table.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigrainePatientActivity;
import com.garbenor.service.migraine.PatientActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MigrainePatientActivityDAO extends MigraineEventInfoBaseDAO<MigrainePatientActivity> {

    /**
     * Each is null until the first call that needs it, then reused with fresh argument values on
     * every later call.
     */
    private PreparedQuery<PatientActivity> patientActivitiesForEventQuery = null;
    private PreparedQuery<MigrainePatientActivity> findOneQuery = null;
    private PreparedQuery<MigrainePatientActivity> findByActivityQuery = null;

    /**
     * Second Dao over the activity table, used to return PatientActivity rows rather than link
     * rows.
     */
    private final Dao<PatientActivity, Long> patientActivityDao;

    public MigrainePatientActivityDAO(final ConnectionSource connectionSource) {
        super(connectionSource, MigrainePatientActivity.class);
        try {
            patientActivityDao = DaoManager.createDao(connectionSource, PatientActivity.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MigrainePatientActivity find(final MigrainePatientActivity migrainePatientActivity) {
        return find(migrainePatientActivity.getMigraineEvent(), migrainePatientActivity.getPatientActivity());
    }

    /**
     * The activity is stored in the activity_id column. Argument holder index 0 is the event and 1
     * the activity. queryForFirst yields null when nothing matches, which the base class reads as
     * not yet stored.
     */
    public MigrainePatientActivity find(final MigraineEvent migraineEvent, final PatientActivity patientActivity) {
        try {
        if(findOneQuery == null) {
            final QueryBuilder<MigrainePatientActivity, Long> qb = migraineEventInfoDao.queryBuilder();
            qb.where().eq("migraine_event_id", new SelectArg())
                    .and().eq("activity_id", new SelectArg());
            findOneQuery = qb.prepare();
        }

        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, patientActivity);

        return migraineEventInfoDao.queryForFirst(findOneQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Query by patient activity.
     *
     * @param activityId The activity id to query by.
     * @return The query result.
     */
    public List<MigrainePatientActivity> findByActivity(final long activityId) {
        try {
        if(findByActivityQuery == null) {
            final QueryBuilder<MigrainePatientActivity, Long> qb = migraineEventInfoDao.queryBuilder();
            qb.where().eq("activity_id", new SelectArg());
            findByActivityQuery = qb.prepare();
        }

        // The raw id is bound here, while find binds the PatientActivity object to the same
        // activity_id column.
        findByActivityQuery.setArgumentHolderValue(0, activityId);

        return migraineEventInfoDao.query(findByActivityQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<PatientActivity> getPatientActivitiesForEvent(final MigraineEvent migraineEvent) throws SQLException {
        if(patientActivitiesForEventQuery == null) {
            patientActivitiesForEventQuery = makePatientActivitiesForEventQuery();
        }
        patientActivitiesForEventQuery.setArgumentHolderValue(0, migraineEvent);
        return patientActivityDao.query(patientActivitiesForEventQuery);
    }

    /**
     * Builds a query for activities whose _id appears in the activity_id column of the event's
     * link rows; the single placeholder in the inner query takes index 0. Because IN filters
     * rather than joins, an activity named by several link rows is still returned once.
     */
    private PreparedQuery<PatientActivity> makePatientActivitiesForEventQuery() throws SQLException {
        final QueryBuilder<MigrainePatientActivity, Long> migraineActivityQb = migraineEventInfoDao.queryBuilder();
        migraineActivityQb.selectColumns("activity_id");
        final SelectArg migraineEventArg = new SelectArg();
        migraineActivityQb.where().eq("migraine_event_id", migraineEventArg);

        final QueryBuilder<PatientActivity, Long> activityQb = patientActivityDao.queryBuilder();
        activityQb.where().in("_id", migraineActivityQb);

        return activityQb.prepare();
    }
}
