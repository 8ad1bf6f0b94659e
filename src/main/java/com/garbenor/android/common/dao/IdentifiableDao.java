/*
 * CrudDao base for Identifiable entities. An entity counts as stored when find on its getId()
 * returns a row, and as having a valid id when getId() is not zero.
 */
package com.garbenor.android.common.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.common.Identifiable;

public abstract class IdentifiableDao<T extends Identifiable, ID>  extends CrudDao<T, ID> implements Dao2<T, ID> {

    public IdentifiableDao(ConnectionSource connectionSource, Class<T> persistentClass)
            throws SQLException {
        super(connectionSource, persistentClass);
    }

    @Override
    protected boolean isPersistedEntity(T object) {
        return isIdentifiablePersisted(object);
    }

    @Override
    protected boolean isValidEntityId(T object) {
        return hasValidId(object);
    }

    protected boolean isIdentifiablePersisted(Identifiable identifiable) {
        return (find((ID) (Object) identifiable.getId()) != null);
    }

    protected boolean hasValidId(Identifiable identifiable) {
        // An id of 0 makes create throw IllegalArgumentException. Any other value passes, negative
        // ones included.
        return identifiable.getId() != 0;
    }
}
