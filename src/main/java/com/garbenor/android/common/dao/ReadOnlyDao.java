/*
 * Wraps another Dao2 so that reads pass straight through and every write throws
 * UnsupportedOperationException with one of the three messages. ReadOnlyDaoManager hands these
 * wrappers out inside read-only transactions.
 */
package com.garbenor.android.common.dao;

import java.util.List;

public class ReadOnlyDao<T, ID> implements Dao2<T, ID> {

    protected static final String UPDATE_NOT_SUPPORTED_ERROR_MSG = "update cannot be called in a read-only transaction";

    protected static final String CREATE_NOT_SUPPORTED_ERROR_MSG = "create cannot be called in a read-only transaction";

    protected static final String DESTROY_NOT_SUPPORTED_ERROR_MSG = "destroy cannot be called in a read-only transaction";

    protected final Dao2<T, ID> delegate;

    public ReadOnlyDao(Dao2<T, ID> delegate) {
        this.delegate = delegate;
    }

    @Override
    public long countAll() {
        return delegate.countAll();
    }

    @Override
    public T create(T obj) {
        throw new UnsupportedOperationException(CREATE_NOT_SUPPORTED_ERROR_MSG);
    }

    @Override
    public void destroy(T object) {
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    /**
     * Not declared by Dao2, yet on this wrapper it still throws instead of clearing the table.
     */
    public void destroyAll() {
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    @Override
    public boolean exists(ID id) {
        return delegate.exists(id);
    }

    @Override
    public T find(ID id) {
        return delegate.find(id);
    }

    @Override
    public List<T> findAll() {
        return delegate.findAll();
    }

    @Override
    public T update(T obj) {
        throw new UnsupportedOperationException(UPDATE_NOT_SUPPORTED_ERROR_MSG);
    }
}
