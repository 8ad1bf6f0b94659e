/*
 * Keeps the pain positions recorded for a migraine event, one row per (event_id, pain_position)
 * pair, through an ORMLite DAO keyed by a long id. Writes and single deletes first look up the
 * pair, so storing a position again for the same event updates its existing row instead of adding
 * one. Prepared queries are created on first use and kept in fields. Both per-event readers share
 * one query field, so whichever runs first builds it. Bulk deletion removes every row of an event
 * in one statement.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePainPosition;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;

public class MigrainePainPositionDAO {
	/******************************************************************************************************
	 ***************************************** CONSTANTS
	 ******************************************************************************************************/
    private static final String ID_FIELD_NAME = "id";

    /**
     * Cached pair query used by find, createOrUpdate and delete.
     */
    private PreparedQuery<MigrainePainPosition> findOneQuery = null;

    /**
     * Shared by both per-event readers; each builds the identical query if it is still null.
     */
    private PreparedQuery<MigrainePainPosition> migrainePainPositionsForEventQuery = null;

    /******************************************************************************************************
     ***************************************** DAO
     ******************************************************************************************************/
    private final Dao<MigrainePainPosition, Long> migrainePainPositionDao;

    public MigrainePainPositionDAO(ConnectionSource connectionSource) throws SQLException {
        migrainePainPositionDao = DaoManager
                .createDao(connectionSource, MigrainePainPosition.class);
        // The object cache returns rows with the same id as the same in-memory instance.
        migrainePainPositionDao.setObjectCache(true);
    }

    public MigrainePainPosition find(MigrainePainPosition mpp) throws SQLException {
        return find(mpp.getMigraineEvent(), mpp.getPainPosition());
    }

    public MigrainePainPosition find(MigraineEvent migraineEvent, PainPosition painPosition)
            throws SQLException {
        if (findOneQuery == null) {
            // one row matching both event_id and pain_position
            QueryBuilder<MigrainePainPosition, Long> qb = migrainePainPositionDao.queryBuilder();
            // Only these four columns are read into the returned object.
            qb.selectColumns(ID_FIELD_NAME, "event_selection_time",
                    "event_id", "pain_position");
            SelectArg migraineEventSelectArg = new SelectArg();
            SelectArg painPositionSelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg).and()
                    .eq("pain_position", painPositionSelectArg);
            findOneQuery = qb.prepare();
        }
        // Index 0 binds the event and 1 the position, matching the order of the SelectArgs.
        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, painPosition);
        return migrainePainPositionDao.queryForFirst(findOneQuery);
    }

    public void createOrUpdate(MigrainePainPosition mpp) throws SQLException {
        // The match is on event and position, so the id mpp carries does not decide between insert
        // and update.
        MigrainePainPosition existingMPP = find(mpp);
        if (existingMPP == null) {
            migrainePainPositionDao.create(mpp);
        } else {
            // The stored row's id makes the update hit that row, whatever id mpp carried.
            mpp.setId(existingMPP.getId());
            migrainePainPositionDao.update(mpp);
        }
    }

    public void delete(MigraineEvent migraineEvent, PainPosition painPosition) throws SQLException {
        // Looks the row up first because deletion goes by id; when the pair is absent nothing is
        // deleted, and when several rows match only the first one is removed.
        MigrainePainPosition mpp = find(migraineEvent, painPosition);
        if (mpp != null) {
            migrainePainPositionDao.deleteById(mpp.getId());
        }
    }

    public void deleteAllRelatedToMigraine(MigraineEvent migraineEvent)
            throws SQLException {
        DeleteBuilder<MigrainePainPosition, Long> db = migrainePainPositionDao.deleteBuilder();
        // Matches event_id against the event's client id, removing all positions of that event.
        db.where().eq("event_id", migraineEvent.getClientId());
        db.delete();
    }

    public List<MigrainePainPosition> getMigrainePainPositionsForEvent(MigraineEvent migraineEvent)
            throws SQLException {
        if (migrainePainPositionsForEventQuery == null) {
            QueryBuilder<MigrainePainPosition, Long> qb = migrainePainPositionDao.queryBuilder();
            qb.selectColumns("pain_position", "event_selection_time");
            SelectArg migraineEventSelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg);
            migrainePainPositionsForEventQuery = qb.prepare();
        }
        migrainePainPositionsForEventQuery.setArgumentHolderValue(0, migraineEvent);
        // Returns every row for the event, each holding only position and selection time, or an
        // empty list when there are none.
        return migrainePainPositionDao.query(migrainePainPositionsForEventQuery);
    }

    public Set<PainPosition> getPainPositionsForEvent(MigraineEvent migraineEvent)
            throws SQLException {
        if (migrainePainPositionsForEventQuery == null) {
            QueryBuilder<MigrainePainPosition, Long> qb = migrainePainPositionDao.queryBuilder();
            qb.selectColumns("pain_position", "event_selection_time");
            SelectArg migraineEventSelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg);
            migrainePainPositionsForEventQuery = qb.prepare();
        }

        // A HashSet drops duplicate positions, so two rows with the same position for one event
        // yield a single entry; the set is empty when the event has no rows.
        Set<PainPosition> result = new HashSet<PainPosition>();
        migrainePainPositionsForEventQuery.setArgumentHolderValue(0, migraineEvent);
        // Iterating keeps only the positions instead of building the full list of row objects
        // first.
        CloseableIterator<MigrainePainPosition> iterator = migrainePainPositionDao
                .iterator(migrainePainPositionsForEventQuery);
        try {
            while (iterator.hasNext()) {
                MigrainePainPosition painInfo = iterator.next();
                result.add(painInfo.getPainPosition());
            }
        } finally {
            try {
                // Errors raised while closing are printed and swallowed, so the collected set is
                // still returned.
                iterator.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
