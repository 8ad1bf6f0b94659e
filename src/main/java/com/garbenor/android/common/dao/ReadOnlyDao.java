package com.garbenor.android.common.dao;

import java.util.List;

/**
 * Wraps a DAO for read transactions. Reads pass through, and every write throws
 * UnsupportedOperationException before reaching the delegate.
 */
public class ReadOnlyDao implements Dao2 {

    protected static final String UPDATE_NOT_SUPPORTED_ERROR_MSG = "update cannot be called in a read-only transaction";

    protected static final String CREATE_NOT_SUPPORTED_ERROR_MSG = "create cannot be called in a read-only transaction";

    protected static final String DESTROY_NOT_SUPPORTED_ERROR_MSG = "destroy cannot be called in a read-only transaction";

    protected final Dao2 delegate;

    public ReadOnlyDao(Dao2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public long countAll() {
        return delegate.countAll();
    }

    @Override
    public Object create(Object obj) {
        throw new UnsupportedOperationException(CREATE_NOT_SUPPORTED_ERROR_MSG);
    }

    @Override
    public void destroy(Object object) {
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    /**
     * Not part of Dao2, but fails like the other write methods.
     */
    public void destroyAll() {
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    @Override
    public boolean exists(Object id) {
        return delegate.exists(id);
    }

    @Override
    public Object find(Object id) {
        return delegate.find(id);
    }

    @Override
    public List<Object> findAll() {
        return delegate.findAll();
    }

    @Override
    public Object update(Object obj) {
        throw new UnsupportedOperationException(UPDATE_NOT_SUPPORTED_ERROR_MSG);
    }
}
