package com.garbenor.android.common.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.common.Identifiable;

public abstract class IdentifiableDao  extends CrudDao implements Dao2 {

    public IdentifiableDao(ConnectionSource connectionSource, Class persistentClass)
            throws SQLException {
        super(connectionSource, persistentClass);
    }

    @Override
    protected boolean isPersistedEntity(Object object) {
        return isIdentifiablePersisted((Identifiable) object);
    }

    @Override
    protected boolean isValidEntityId(Object object) {
        return hasValidId((Identifiable) object);
    }

    /**
     * Persisted means a row with this id is found, which costs one query per check.
     */
    protected boolean isIdentifiablePersisted(Identifiable identifiable) {
        return (find(identifiable.getId()) != null);
    }

    /**
     * An id of 0 counts as unassigned, so create rejects such entities.
     */
    protected boolean hasValidId(Identifiable identifiable) {
        return identifiable.getId() != 0;
    }
}
