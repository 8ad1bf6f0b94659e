/*
 * Base for DAOs of rows that attach a detail to a migraine event, wrapping one ORMLite Dao keyed
 * by Long. createOrUpdate and delete both look up the stored row through the subclass's find
 * first, so which fields count as a match is decided there.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineEventInfoBase;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

abstract public class MigraineEventInfoBaseDAO<T extends MigraineEventInfoBase<T>> {

    protected final Dao<T, Long> migraineEventInfoDao;

    /**
     * A SQLException while creating the Dao leaves the constructor as a RuntimeException.
     */
    public MigraineEventInfoBaseDAO(final ConnectionSource connectionSource, final Class<T> clazz) {
        try {
            migraineEventInfoDao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void createOrUpdate(final T migraineEventInfo) throws SQLException {
        // Update an existing matching row instead of inserting a duplicate.
        final T dbInfo = find(migraineEventInfo);
        if(dbInfo == null) {
            migraineEventInfoDao.create(migraineEventInfo);
        } else {
            // The stored row's id makes the update hit that row, whatever id the argument carried.
            migraineEventInfo.setId(dbInfo.getId());
            migraineEventInfoDao.update(migraineEventInfo);
        }
    }

    /**
     * Unlike createOrUpdate, no lookup is made; the argument's own id picks the row to change.
     */
    public void update(final T migraineEventInfo) throws SQLException {
        migraineEventInfoDao.update(migraineEventInfo);
    }

    public void delete(final T migraineEventInfo) throws SQLException {
        final T dbInfo = find(migraineEventInfo);
        // With no stored match, nothing is deleted and no error is raised.
        if(dbInfo != null) {
            migraineEventInfoDao.deleteById(dbInfo.getId());
        }
    }

    public abstract T find(T migraineEventInfo);

}
