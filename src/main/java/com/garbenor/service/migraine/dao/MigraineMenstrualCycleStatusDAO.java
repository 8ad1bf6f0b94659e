/*
 * Stores and reads the rows that record a menstrual cycle status against a migraine event, through
 * an ORMLite DAO keyed by a long id. Lookups run either by primary key or by the pair of event_id
 * and menstrualcycle_status. The pair lookup uses a prepared query built on first use and given
 * new arguments on every call. createOrUpdate chooses between insert and update from the object's
 * id. getMigraineMenstrualCycleStatusForEvent reads back only the status and selection time for an
 * event.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineMenstrualCycleStatus;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MenstrualCycleStatus;
import services.migraine.MigraineEvent;

public class MigraineMenstrualCycleStatusDAO {
	/******************************************************************************************************
	 ***************************************** CONSTANTS
	 ******************************************************************************************************/
    private static final String ID_FIELD_NAME = "id";

    /**
     * Cached pair query, null until the first call to the two-argument find.
     */
    private PreparedQuery<MigraineMenstrualCycleStatus> findOneQuery = null;

    /**
     * Cached per-event query that fetches only two columns; built on first use.
     */
    private PreparedQuery<MigraineMenstrualCycleStatus> migraineMenstrualCycleStatusForEventQuery = null;

    /******************************************************************************************************
     ***************************************** DAO
     ******************************************************************************************************/
    private final Dao<MigraineMenstrualCycleStatus, Long> migraineMenstrualCycleStatusDao;

    public MigraineMenstrualCycleStatusDAO(ConnectionSource connectionSource) throws SQLException {
        migraineMenstrualCycleStatusDao = DaoManager.createDao(connectionSource,
                MigraineMenstrualCycleStatus.class);
        // The object cache makes rows with the same id come back as the same in-memory instance.
        migraineMenstrualCycleStatusDao.setObjectCache(true);
    }

	/*----------------------------------------------------------------------------------------------------
     ----------------------------------- QUERIES
	  	-----------------------------------------------------------------------------------------------------*/

    /**
     * Find.
     *
     * @param mmca the migraine menstrual cycle status
     * @return the migraine menstrualcycle status
     * @throws SQLException the SQL exception
     */
    public MigraineMenstrualCycleStatus find(MigraineMenstrualCycleStatus mmca) throws SQLException {
        // Looks up by event and status, ignoring the id that mmca carries.
        return find(mmca.getMigraineEvent(), mmca.getMenstrualCycleStatus());
    }

    /**
     * Find.
     *
     * @param id the id
     * @return the migraine menstrualcycle status
     * @throws SQLException the SQL exception
     */
    public MigraineMenstrualCycleStatus find(long id) throws SQLException {
        // Primary-key lookup; returns null when no row has this id.
        return migraineMenstrualCycleStatusDao.queryForId(id);
    }

    /**
     * Find.
     *
     * @param migraineEvent     the migraine event
     * @param menstrualcycleStatus the menstrualcycleStatus
     * @return the migraine menstrualcycle status
     * @throws SQLException the SQL exception
     */
    public MigraineMenstrualCycleStatus find(MigraineEvent migraineEvent, MenstrualCycleStatus menstrualcycleStatus)
            throws SQLException {
        if (findOneQuery == null) {
            // one row matching both event_id and menstrualcycle_status
            QueryBuilder<MigraineMenstrualCycleStatus, Long> qb = migraineMenstrualCycleStatusDao
                    .queryBuilder();
            // Only these four columns are read, so the returned object's other fields keep their
            // default values.
            qb.selectColumns(ID_FIELD_NAME, "event_id", "menstrualcycle_status",
                    "event_selection_time");
            SelectArg migraineEventSelectArg = new SelectArg();
            SelectArg menstrualcycleStatusSelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg).and()
                    .eq("menstrualcycle_status", menstrualcycleStatusSelectArg);
            findOneQuery = qb.prepare();
        }
        // Index 0 is the event and 1 the status, in the order the SelectArgs were added; the
        // values stay on the shared query until the next call replaces them.
        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, menstrualcycleStatus);
        // Null when nothing matches; with several matches, only the first row the database returns
        // is used.
        MigraineMenstrualCycleStatus result = migraineMenstrualCycleStatusDao
                .queryForFirst(findOneQuery);
        return result;

    }

    /**
     * Creates or updates.
     *
     * @param mmca the migraine menstrual cycle status
     * @throws SQLException the SQL exception
     */
    public void createOrUpdate(MigraineMenstrualCycleStatus mmca) throws SQLException {
        // An id of 0 is treated as never saved, so the object is passed to create without a
        // lookup. Example: id 0 goes straight to create; id 12 with a stored row 12 is updated; id
        // 12 with no such row is passed to create.
        if (mmca.getId() != 0) {
            MigraineMenstrualCycleStatus result = find(mmca.getId());
            if (result != null) {
                migraineMenstrualCycleStatusDao.update(mmca);
            } else {
                migraineMenstrualCycleStatusDao.create(mmca);
            }
        } else {
            migraineMenstrualCycleStatusDao.create(mmca);
        }

    }

    /**
     * Delete.
     *
     * @param mmca the migraine menstrual cycle status
     * @throws SQLException the SQL exception
     */
    public void delete(MigraineMenstrualCycleStatus mmca) throws SQLException {
        if (mmca != null) {
            // Deletes by the object's id alone, and a null argument does nothing; if the id
            // matches no row, nothing is removed.
            migraineMenstrualCycleStatusDao.deleteById(mmca.getId());
        }
    }

    /******************************************************************************************************
     ***************************************** QUERIES
     ******************************************************************************************************/
    // to find the menstrualcycle status for an event (takes a migraine event)
    public MigraineMenstrualCycleStatus getMigraineMenstrualCycleStatusForEvent(
            MigraineEvent migraineEvent) throws SQLException {

        // Built only once per DAO; each later call just rebinds the event.
        if (migraineMenstrualCycleStatusForEventQuery == null) {
            QueryBuilder<MigraineMenstrualCycleStatus, Long> qb = migraineMenstrualCycleStatusDao
                    .queryBuilder();
            // Only status and selection time are fetched, so the returned object's id and event
            // fields are not filled from the row.
            qb.selectColumns("menstrualcycle_status", "event_selection_time");
            SelectArg migraineEventSelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg);
            migraineMenstrualCycleStatusForEventQuery = qb.prepare();
        }
        migraineMenstrualCycleStatusForEventQuery.setArgumentHolderValue(0, migraineEvent);
        // An iterator is used so that only the first matching row is turned into an object, even
        // when the event has several.
        CloseableIterator<MigraineMenstrualCycleStatus> migraineMenstrualCycleStatuss = migraineMenstrualCycleStatusDao
                .iterator(migraineMenstrualCycleStatusForEventQuery);
        MigraineMenstrualCycleStatus migraineMenstrualCycleStatus = null;
        try {
            if (migraineMenstrualCycleStatuss.hasNext()) {
                migraineMenstrualCycleStatus = migraineMenstrualCycleStatuss.next();
            }
        } finally {
            // Closing in the finally block frees the database cursor whether or not reading the
            // row threw; closeQuietly swallows errors raised while closing.
            migraineMenstrualCycleStatuss.closeQuietly();
        }
        // Null when the event has no stored status.
        return migraineMenstrualCycleStatus;
    }

}
