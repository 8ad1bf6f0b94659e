/*
 * Stores and queries the rows that link a migraine event to a pain trigger. Unlike the medication
 * and relief action links, there is no state column: find matches on event and trigger only, so
 * the base class's createOrUpdate keeps one row per trigger per event. Each query is built on
 * first use and cached in a field, and every call overwrites the cached query's argument values
 * before running it. getPainTriggersForEvent returns the PainTrigger rows themselves through a
 * subquery on the link table.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigrainePainTrigger;
import com.garbenor.service.migraine.PainTrigger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MigrainePainTriggerDAO extends MigraineEventInfoBaseDAO<MigrainePainTrigger> {

    /**
     * Each is null until the first call that needs it, then reused with fresh argument values on
     * every later call.
     */
    private PreparedQuery<PainTrigger> triggersForEventQuery = null;
    private PreparedQuery<MigrainePainTrigger> findOneQuery = null;
    private PreparedQuery<MigrainePainTrigger> findByTriggerQuery = null;

    /**
     * Second Dao over the trigger table, used to return PainTrigger rows rather than link rows.
     */
    private final Dao<PainTrigger, Long> triggerDao;

    public MigrainePainTriggerDAO(final ConnectionSource connectionSource) {
        super(connectionSource, MigrainePainTrigger.class);
        try {
            triggerDao = DaoManager.createDao(connectionSource, PainTrigger.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MigrainePainTrigger find(final MigrainePainTrigger migrainePainTrigger) {
        return find(migrainePainTrigger.getMigraineEvent(), migrainePainTrigger.getPainTrigger());
    }

    /**
     * Argument holder index 0 is the event and 1 the trigger, in the order of the placeholders.
     * queryForFirst yields null when nothing matches, which the base class reads as not yet
     * stored.
     */
    public MigrainePainTrigger find(final MigraineEvent migraineEvent, final PainTrigger trigger) {
        try {
        if(findOneQuery == null) {
            final QueryBuilder<MigrainePainTrigger, Long> qb = migraineEventInfoDao.queryBuilder();
            qb.where().eq("migraine_event_id", new SelectArg())
                    .and().eq("trigger_id", new SelectArg());
            findOneQuery = qb.prepare();
        }

        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, trigger);

        return migraineEventInfoDao.queryForFirst(findOneQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Query by pain trigger.
     *
     * @param triggerId The trigger id to query by.
     * @return The query result.
     */
    public List<MigrainePainTrigger> findByTrigger(final long triggerId) {
        try {
        if(findByTriggerQuery == null) {
            final QueryBuilder<MigrainePainTrigger, Long> qb = migraineEventInfoDao.queryBuilder();
            qb.where().eq("trigger_id", new SelectArg());
            findByTriggerQuery = qb.prepare();
        }

        // The raw id is bound here, while find binds the PainTrigger object to the same trigger_id
        // column.
        findByTriggerQuery.setArgumentHolderValue(0, triggerId);

        return migraineEventInfoDao.query(findByTriggerQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<PainTrigger> getPainTriggersForEvent(final MigraineEvent migraineEvent) throws SQLException {
        if(triggersForEventQuery == null) {
            triggersForEventQuery = makePainTriggersForEventQuery();
        }
        triggersForEventQuery.setArgumentHolderValue(0, migraineEvent);
        return triggerDao.query(triggersForEventQuery);
    }

    /**
     * Builds a query for triggers whose _id appears in the trigger_id column of the event's link
     * rows; the single placeholder in the inner query takes index 0. Because IN filters rather
     * than joins, a trigger named by several link rows is still returned once.
     */
    private PreparedQuery<PainTrigger> makePainTriggersForEventQuery() throws SQLException {
        final QueryBuilder<MigrainePainTrigger, Long> migraineTriggerQb = migraineEventInfoDao.queryBuilder();
        migraineTriggerQb.selectColumns("trigger_id");
        final SelectArg migraineEventArg = new SelectArg();
        migraineTriggerQb.where().eq("migraine_event_id", migraineEventArg);

        final QueryBuilder<PainTrigger, Long> triggerQb = triggerDao.queryBuilder();
        triggerQb.where().in("_id", migraineTriggerQb);

        return triggerQb.prepare();
    }

}
