/*
 * Read-only wrapper for a SyncableDao. The syncable queries, date counts and the trimming check
 * all forward to the delegate. destroyAlternate throws, like the inherited create, update and
 * destroy methods.
 */
package com.garbenor.android.common.dao;

import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.common.Syncable;

public class ReadOnlySyncableDao<T> extends ReadOnlyDao<T, String> implements SyncableDao<T> {

    /**
     * Holds the same object as the inherited delegate, typed as SyncableDao so the extra queries
     * can be called without a cast.
     */
    protected final SyncableDao<T> delegate;

    public ReadOnlySyncableDao(SyncableDao<T> delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void destroyAlternate(T object) {
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    public List<T> findAllNotDestroyed() {
        return delegate.findAllNotDestroyed();
    }

    public T findByServerId(long serverId) {
        return delegate.findByServerId(serverId);
    }

    public List<T> findBySyncState(SyncState syncState) {
        return delegate.findBySyncState(syncState);
    }

    public List<T> findUnsynchronized() {
        return delegate.findUnsynchronized();
    }

    @Override
    public boolean isSuitableForTrimming() {
        return delegate.isSuitableForTrimming();
    }

    @Override
    public long countAllEarlierThen(Date date) {
        return delegate.countAllEarlierThen(date);
    }

    @Override
    public List<T> findAllEarlierThen(Date date) {
        return delegate.findAllEarlierThen(date);
    }

    @Override
    public long countAllEarlierThen(Date date, String dateFieldName) {
        return delegate.countAllEarlierThen(date, dateFieldName);
    }

    @Override
    public List<T> findAllEarlierThen(Date date, String dateFieldName) {
        return delegate.findAllEarlierThen(date, dateFieldName);
    }
}
