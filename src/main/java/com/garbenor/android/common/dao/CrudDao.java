/*
 * Base DAO over an ORMLite Dao for one persistent class that rethrows every SQLException as an
 * unchecked RuntimeException. Subclasses decide through isValidEntityId whether create may proceed
 * and through isPersistedEntity whether update may. Both destroy and update report a missing row
 * with NotPersistedException.
 */
package com.garbenor.android.common.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public abstract class CrudDao<T, ID> implements Dao2<T, ID> {

    protected final ConnectionSource connectionSource;

    protected final Dao<T, ID> dao;

    public CrudDao(ConnectionSource connectionSource, Class<T> persistentClass) throws SQLException {
        this.connectionSource = connectionSource;
        // ORMLite's DaoManager caches DAOs, so this can return an existing DAO for the same
        // connection source and class.
        this.dao = DaoManager.createDao(connectionSource, persistentClass);
    }

    public long countAll() {
        try {
            return dao.countOf();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public T create(T object) {
        try {
            // Rejected before the database is touched, and the IllegalArgumentException reaches
            // the caller unwrapped.
            if (!isValidEntityId(object)) {
                throw new IllegalArgumentException("Invalid entity ID");
            }
            dao.create(object);
            return object;
        } catch (SQLException ex) {
            throw new RuntimeException("Could not create entity", ex);
        }
    }

    public void destroy(T object) {
        try {
            int rows = dao.delete(object);
            // Zero deleted rows means the object was not stored. NotPersistedException is
            // unchecked, so it is not caught by the SQLException handler below.
            if (rows == 0) {
                throw new NotPersistedException(object);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void destroyAll() {
        try {
            // Removes every row of this data class's table, whatever the state of the entities.
            TableUtils.clearTable(this.connectionSource, dao.getDataClass());
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public boolean exists(ID object) {
        // A null id gives false without a query, just as find gives null.
        if (object == null) {
            return false;
        }
        try {
            return dao.idExists(object);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public T find(ID id) {
        try {
            if (id == null) {
                return null;
            }
            return dao.queryForId(id);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public List<T> findAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected abstract boolean isValidEntityId(T object);

    protected abstract boolean isPersistedEntity(T object);

    public T update(T object) {
        try {
            // Refuses entities the subclass does not see as stored. In the subclasses shown, that
            // check is an extra find.
            if (!isPersistedEntity(object)) {
                throw new NotPersistedException(object);
            }
            dao.update(object);
            return object;
        } catch (SQLException ex) {
            throw new RuntimeException("Could not update entity", ex);
        }
    }

}
