/*
 * Stores and reads the pain intensity recorded for a migraine event, through an ORMLite DAO keyed
 * by a long id. Rows are found either by primary key or by the pair of event_id and
 * pain_intensity, using prepared queries created on first use and given new arguments on each
 * call. createOrUpdate chooses between insert and update from the object's id. The per-event read
 * returns only the intensity and selection time of the first matching row.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePainIntensity;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;

public class MigrainePainIntensityDAO {
	/******************************************************************************************************
	 ***************************************** CONSTANTS
	 ******************************************************************************************************/
    private static final String ID_FIELD_NAME = "id";

    /**
     * Cached pair query, null until the two-argument find first runs.
     */
    private PreparedQuery<MigrainePainIntensity> findOneQuery = null;

    private PreparedQuery<MigrainePainIntensity> migrainePainIntensityForEventQuery = null;

    /******************************************************************************************************
     ***************************************** DAO
     ******************************************************************************************************/
    private final Dao<MigrainePainIntensity, Long> migrainePainIntensityDao;

    public MigrainePainIntensityDAO(ConnectionSource connectionSource) throws SQLException {
        migrainePainIntensityDao = DaoManager
                .createDao(connectionSource, MigrainePainIntensity.class);
        // The object cache returns rows with the same id as the same in-memory instance.
        migrainePainIntensityDao.setObjectCache(true);
    }

    public MigrainePainIntensity find(MigrainePainIntensity mpp) throws SQLException {
        // Matches by event and intensity, not by the id mpp carries.
        return find(mpp.getMigraineEvent(), mpp.getPainIntensity());
    }

    public MigrainePainIntensity find(long id) throws SQLException {
        // Null when no row has this id.
        return migrainePainIntensityDao.queryForId(id);
    }

    public MigrainePainIntensity find(MigraineEvent migraineEvent, Integer painIntensity)
            throws SQLException {
        if (findOneQuery == null) {
            // one row matching both event_id and pain_intensity
            QueryBuilder<MigrainePainIntensity, Long> qb = migrainePainIntensityDao.queryBuilder();
            // Only these columns are read into the returned object; its other fields keep their
            // defaults.
            qb.selectColumns(ID_FIELD_NAME, "event_id", "pain_intensity",
                    "event_selection_time");
            SelectArg migraineEventSelectArg = new SelectArg();
            SelectArg painIntensitySelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg).and()
                    .eq("pain_intensity", painIntensitySelectArg);
            findOneQuery = qb.prepare();
        }
        // Index 0 binds the event and 1 the intensity, in the order the SelectArgs were added.
        findOneQuery.setArgumentHolderValue(0, migraineEvent);
        findOneQuery.setArgumentHolderValue(1, painIntensity);
        // Null when nothing matches; otherwise the first row the database returns.
        return migrainePainIntensityDao.queryForFirst(findOneQuery);
    }

    public void createOrUpdate(MigrainePainIntensity mpp) throws SQLException {
        // Id 0 means never saved, so the object is passed to create at once; a nonzero id is
        // updated only when a row with that id exists, and is otherwise passed to create.
        if (mpp.getId() != 0) {
            MigrainePainIntensity result = find(mpp.getId());
            if (result != null) {
                migrainePainIntensityDao.update(mpp);
            } else {
                migrainePainIntensityDao.create(mpp);
            }
        } else {
            migrainePainIntensityDao.create(mpp);
        }
    }

    public void delete(MigrainePainIntensity mpp) throws SQLException {
        if (mpp != null) {
            // No-op for null; otherwise removes the row by id.
            migrainePainIntensityDao.deleteById(mpp.getId());
        }
    }

    // to find the pain intensity for an event (takes a migraine event)
    public MigrainePainIntensity getMigrainePainIntensityForEvent(MigraineEvent migraineEvent)
            throws SQLException {

        if (migrainePainIntensityForEventQuery == null) {
            QueryBuilder<MigrainePainIntensity, Long> qb = migrainePainIntensityDao.queryBuilder();
            // The returned object carries only the intensity and the selection time.
            qb.selectColumns("pain_intensity", "event_selection_time");
            SelectArg migraineEventSelectArg = new SelectArg();
            qb.where().eq("event_id", migraineEventSelectArg);
            migrainePainIntensityForEventQuery = qb.prepare();
        }
        migrainePainIntensityForEventQuery.setArgumentHolderValue(0, migraineEvent);
        // Only the first row is read; when the event has none, null is returned.
        CloseableIterator<MigrainePainIntensity> painITeratorresult = migrainePainIntensityDao
                .iterator(migrainePainIntensityForEventQuery);
        MigrainePainIntensity painIResult = null;
        try {
            if (painITeratorresult.hasNext()) {
                painIResult = painITeratorresult.next();
            }
        } finally {
            // Closing in the finally block releases the cursor even if reading fails.
            painITeratorresult.closeQuietly();
        }
        return painIResult;
    }
}
