/*
 * Stores and queries the rows that link a migraine event to a pain relief action in a given
 * migraine state. find matches on event, action and state together, and the base class's
 * createOrUpdate and delete rely on it, so one action is kept once per event and state. Each query
 * is built on first use and cached in a field, and every call overwrites the cached query's
 * argument values before running it. getPainReliefActionsForEvent returns the PainReliefAction
 * rows themselves by filtering their table through a subquery on the link table.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.garbenor.service.migraine.MigraineState;
import com.garbenor.service.migraine.PainReliefAction;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MigrainePainReliefActionDAO extends MigraineEventInfoBaseDAO<MigrainePainReliefAction> {

    /**
     * Each is null until the first call that needs it, then reused with fresh argument values on
     * every later call.
     */
    private PreparedQuery<PainReliefAction> reliefActionsForEventQuery = null;
    private PreparedQuery<MigrainePainReliefAction> findOneQuery = null;
    private PreparedQuery<MigrainePainReliefAction> findByReliefActionQuery = null;

    /**
     * Second Dao over the relief action table, used to return PainReliefAction rows rather than
     * link rows.
     */
    private final Dao<PainReliefAction, Long> reliefActionDao;

    public MigrainePainReliefActionDAO(final ConnectionSource connectionSource) {
        super(connectionSource, MigrainePainReliefAction.class);
        try {
            reliefActionDao = DaoManager.createDao(connectionSource, PainReliefAction.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MigrainePainReliefAction find(final MigrainePainReliefAction migrainePainReliefAction) {
        return find(migrainePainReliefAction.getMigraineEvent(), migrainePainReliefAction.getPainReliefAction(), migrainePainReliefAction.getState());
    }

    /**
     * The action is stored in the action_id column. Argument holder indexes follow the placeholder
     * order: 0 is the event, 1 the action, 2 the state. queryForFirst yields null when nothing
     * matches, which the base class reads as not yet stored.
     */
    public MigrainePainReliefAction find(final MigraineEvent migraineEvent, final PainReliefAction reliefAction, final MigraineState state) {
        try {
            if(findOneQuery == null) {
                final QueryBuilder<MigrainePainReliefAction, Long> qb = migraineEventInfoDao.queryBuilder();
                qb.where().eq("migraine_event_id", new SelectArg())
                        .and().eq("action_id", new SelectArg())
                        .and().eq("state", new SelectArg());
                findOneQuery = qb.prepare();
            }

            findOneQuery.setArgumentHolderValue(0, migraineEvent);
            findOneQuery.setArgumentHolderValue(1, reliefAction);
            findOneQuery.setArgumentHolderValue(2, state);

            return migraineEventInfoDao.queryForFirst(findOneQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Query by pain relief action.
     *
     * @param reliefActionId The relief action id to query by.
     * @return The query result.
     */
    public List<MigrainePainReliefAction> findByReliefAction(final long reliefActionId) {
        try {
            if(findByReliefActionQuery == null) {
                final QueryBuilder<MigrainePainReliefAction, Long> qb = migraineEventInfoDao.queryBuilder();
                qb.where().eq("action_id", new SelectArg());
                findByReliefActionQuery = qb.prepare();
            }

            // The raw id is bound here, while find binds the PainReliefAction object to the same
            // action_id column.
            findByReliefActionQuery.setArgumentHolderValue(0, reliefActionId);

            return migraineEventInfoDao.query(findByReliefActionQuery);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Index 0 is the event and 1 the state, both held in the inner query built by
     * makePainReliefActionsForEventQuery.
     */
    public List<PainReliefAction> getPainReliefActionsForEvent(final MigraineEvent migraineEvent, final MigraineState state) throws SQLException {
        if(reliefActionsForEventQuery == null) {
            reliefActionsForEventQuery = makePainReliefActionsForEventQuery();
        }
        reliefActionsForEventQuery.setArgumentHolderValue(0, migraineEvent);
        reliefActionsForEventQuery.setArgumentHolderValue(1, state);
        return reliefActionDao.query(reliefActionsForEventQuery);
    }

    /**
     * Builds a query for relief actions whose _id appears in the action_id column of the link rows
     * for one event and state. Because IN filters rather than joins, an action named by several
     * link rows is still returned once.
     */
    private PreparedQuery<PainReliefAction> makePainReliefActionsForEventQuery() throws SQLException {
        final QueryBuilder<MigrainePainReliefAction, Long> migraineReliefActionQb = migraineEventInfoDao.queryBuilder();
        migraineReliefActionQb.selectColumns("action_id");
        final SelectArg migraineEventArg = new SelectArg();
        final SelectArg stateArg = new SelectArg();
        migraineReliefActionQb.where().eq("migraine_event_id", migraineEventArg)
                .and().eq("state", stateArg);

        final QueryBuilder<PainReliefAction, Long> reliefActionQb = reliefActionDao.queryBuilder();
        reliefActionQb.where().in("_id", migraineReliefActionQb);

        return reliefActionQb.prepare();
    }

}
