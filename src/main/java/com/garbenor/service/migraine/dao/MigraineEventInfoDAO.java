/*
 * Stores and looks up link rows that tie a migraine event to an event-info object of type T,
 * through an ORMLite DAO created for a concrete subclass of AbstractMigraineEventInfo. Each lookup
 * query is built the first time it is needed, kept in a field, and given fresh argument values on
 * every later call. The pair of migraine_event_id and event_info_id acts as a row's identity in
 * find, createOrUpdate and delete. deleteAllRelatedToMigraine and the per-event queries match on
 * the event alone. getEventInfosForEvent feeds the per-event query into
 * AbstractMigraineEventInfo.getEventInfos to turn link rows into T values.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import services.common.AbstractSyncable;
import services.migraine.MigraineEvent;

/**
 * One instance serves one concrete link class, the one passed to the constructor; T is the kind of
 * syncable object linked to an event.
 */
public class MigraineEventInfoDAO<T extends AbstractSyncable> {
    /******************************************************************************************************
     ***************************************** QUERIES
     ******************************************************************************************************/
    // to find all event infos for an event (takes a migraine event)
    private PreparedQuery<AbstractMigraineEventInfo<T>> migraineEventInfosForEventQuery = null;

    /**
     * Cached two-placeholder query for the (event, event info) pair; it stays null until the first
     * find call builds it.
     */
    private PreparedQuery<AbstractMigraineEventInfo<T>> findOneQuery = null;

    /**
     * Cached query on event_info_id alone, built on the first findByEventInfo call.
     */
    private PreparedQuery<AbstractMigraineEventInfo<T>> findByEventInfoQuery = null;

    /******************************************************************************************************
     ***************************************** DAO
     ******************************************************************************************************/
    protected final Dao<AbstractMigraineEventInfo<T>, ?> migraineEventInfoDao;

    public MigraineEventInfoDAO(ConnectionSource connectionSource, Class<? extends AbstractMigraineEventInfo<T>> migrainEventInfoClazz, Class<T> syncableClazz) throws SQLException {
        // DaoManager returns a DAO typed to the concrete subclass; casting through the raw Dao
        // type lets it be held as a DAO of the abstract base, so every method can take and return
        // the base type. The conversion is unchecked.
        migraineEventInfoDao = (Dao<AbstractMigraineEventInfo<T>, ?>) (Dao) DaoManager.createDao(connectionSource, migrainEventInfoClazz);
        // With ORMLite's object cache on, rows with the same id come back as the same in-memory
        // instance, so objects returned by different lookups may be shared.
        migraineEventInfoDao.setObjectCache(true);
    }

    /******************************************************************************************************
     ***************************************** QUERIES - SQL CONTRUCTION - FUNCTIONS
     ******************************************************************************************************/
    /**
     * MigraineEventInfo query on the type <div><b>SELECT * FROM MigraineEventInfos
     * WHERE migraine_event_id = ?</b></div>
     *
     * @return the migraine event info query
     * @throws SQLException the SQL exception
     */
    private PreparedQuery<AbstractMigraineEventInfo<T>> makeEventsInfosForEventQuery()
            throws SQLException {
        QueryBuilder<AbstractMigraineEventInfo<T>, ?> qb = migraineEventInfoDao.queryBuilder();
        // The empty SelectArg is a placeholder whose value is set later through
        // setArgumentHolderValue at index 0.
        SelectArg idArg = new SelectArg();
        qb.where().eq("migraine_event_id", idArg);
        return qb.prepare();
    }

    /***********************************
     * THE MAIN QUERY FUNCTIONS START
     **********************************************/

    /**
     * Find.
     *
     * @param mei the migraine event info
     * @return the migraine event info
     * @throws SQLException the SQL exception
     */
    public AbstractMigraineEventInfo<T> find(AbstractMigraineEventInfo<T> mei)
            throws SQLException {
        // Delegates to the pair lookup, so the id carried by mei plays no part in the match.
        return find(mei.getMigraineEvent(), mei.getEventInfo());
    }

    /**
     * Find.
     *
     * @param migraineEvent the migraine event
     * @param eventInfo     the event info
     * @return the migraine event info
     * @throws SQLException the SQL exception
     */
    public AbstractMigraineEventInfo<T> find(MigraineEvent migraineEvent, T eventInfo)
            throws SQLException {
        // Built once per DAO instance and reused; later calls only rebind the two arguments.
        if (findOneQuery == null) {
            // SELECT * FROM MigraineEventInfos WHERE migraine_event_id = ? AND event_info_id = ?
            QueryBuilder<AbstractMigraineEventInfo<T>, ?> qb = migraineEventInfoDao.queryBuilder();
            SelectArg migraineArg = new SelectArg();
            SelectArg eventInfoArg = new SelectArg();
            qb.where().eq("migraine_event_id", migraineArg).and().eq("event_info_id", eventInfoArg);
            findOneQuery = qb.prepare();
        }
        // Argument indexes follow the order in which the SelectArgs were added to the where
        // clause: 0 is the event, 1 the event info. Values set here stay on the shared query until
        // the next call overwrites them.
        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, eventInfo);
        // Returns null when no row matches; when several match, only the first one the database
        // returns is used.
        return migraineEventInfoDao.queryForFirst(findOneQuery);
    }

    /**
     * Creates or updates.
     *
     * @param mei the migraine event info
     * @throws SQLException the SQL exception
     */
    public void createOrUpdate(AbstractMigraineEventInfo<T> mei) throws SQLException {
        AbstractMigraineEventInfo<T> result = find(mei);
        if (result == null) {
            migraineEventInfoDao.create(mei);
        } else {
            mei.setId(result.getId());
            migraineEventInfoDao.update(mei);
        }
    }

    /**
     * Delete.
     *
     * @param migraineEvent the migraine event
     * @param eventInfoId   the event info
     * @throws SQLException the SQL exception
     */
    public void delete(MigraineEvent migraineEvent, T eventInfoId)
            throws SQLException {
        // Built fresh on each call, unlike the cached select queries, because the values go
        // straight into the where clause.
        DeleteBuilder<AbstractMigraineEventInfo<T>, ?> db = migraineEventInfoDao.deleteBuilder();
        eventInfoId.getClientId();
        // Removes every row that links this event to this event info; when nothing matches,
        // nothing is deleted.
        db.where().eq("migraine_event_id", migraineEvent).and()
                .eq("event_info_id", eventInfoId);
        db.delete();
    }

    public void deleteAllRelatedToMigraine(MigraineEvent migraineEvent)
            throws SQLException {
        DeleteBuilder<AbstractMigraineEventInfo<T>, ?> db = migraineEventInfoDao.deleteBuilder();
        // Matches migraine_event_id against the event's client id, so all of the event's link rows
        // are removed in one statement.
        db.where().eq("migraine_event_id", migraineEvent.getClientId());
        db.delete();
    }

    /**
     * Returns every link row whose event_info_id equals the given string, or an empty list when
     * none match.
     */
    public List<AbstractMigraineEventInfo<T>> findByEventInfo(String eventInfoId)
            throws SQLException {
        if (findByEventInfoQuery == null) {
            // SELECT * FROM MigraineEventInfos WHERE event_info_id = ?
            QueryBuilder<AbstractMigraineEventInfo<T>, ?> qb = migraineEventInfoDao.queryBuilder();
            SelectArg eventInfoArg = new SelectArg();
            qb.where().eq("event_info_id", eventInfoArg);
            findByEventInfoQuery = qb.prepare();
        }
        findByEventInfoQuery.setArgumentHolderValue(0, eventInfoId);
        return migraineEventInfoDao.query(findByEventInfoQuery);
    }

    /**
     * Loads the event's link rows and hands them to AbstractMigraineEventInfo.getEventInfos to
     * produce the list of T.
     */
    public List<T> getEventInfosForEvent(
            MigraineEvent migraineEvent) throws SQLException {
        return AbstractMigraineEventInfo.getEventInfos(
                getMigraineEventInfoForEvent(migraineEvent));
    }

    /******************************************************************************************************
     ***************************************** PROCEDURES FOR ACCESSING COLUMNS
     ******************************************************************************************************/
    public List<? extends AbstractMigraineEventInfo<T>> getMigraineEventInfoForEvent(
            MigraineEvent migraineEvent) throws SQLException {
        // Follows the same build-on-first-use pattern, so makeEventsInfosForEventQuery runs only
        // once per instance.
        if (migraineEventInfosForEventQuery == null) {
            migraineEventInfosForEventQuery = makeEventsInfosForEventQuery();
        }

        migraineEventInfosForEventQuery.setArgumentHolderValue(0, migraineEvent);
        // Returns all link rows for the event, or an empty list when it has none.
        return migraineEventInfoDao.query(migraineEventInfosForEventQuery);
    }

    /**
     * Returns a new, unprepared builder on the same DAO at each call, for callers that need
     * queries this class does not offer.
     */
    public QueryBuilder<AbstractMigraineEventInfo<T>, ?> getMigraineEventInfoQueryBuilder() {
        return migraineEventInfoDao.queryBuilder();
    }

    /**
     * Updates by the id mei already carries, with no lookup; unlike createOrUpdate, no row is
     * created when none has that id.
     */
    public void update(AbstractMigraineEventInfo<T> mei) throws SQLException {
        migraineEventInfoDao.update(mei);
    }
}
