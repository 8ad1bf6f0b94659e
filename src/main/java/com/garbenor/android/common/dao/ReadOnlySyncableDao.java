package com.garbenor.android.common.dao;

import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.common.Syncable;

public class ReadOnlySyncableDao extends ReadOnlyDao implements SyncableDao {

    /**
     * Typed as SyncableDao so the syncable reads delegate without casts. It hides the superclass
     * field of the same name, and both refer to the same object.
     */
    protected final SyncableDao delegate;

    public ReadOnlySyncableDao(SyncableDao delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void destroyAlternate(Syncable<Object> object) {
        this.delegate.destroyAlternate(object);
    }

    /**
     * The sync queries below pass straight through to the wrapped DAO.
     */
    public List<Syncable<Object>> findAllNotDestroyed() {
        return delegate.findAllNotDestroyed();
    }

    public Syncable<Object> findByServerId(long serverId) {
        return delegate.findByServerId(serverId);
    }

    public List<Syncable<Object>> findBySyncState(SyncState syncState) {
        return delegate.findBySyncState(syncState);
    }

    public List<Syncable<Object>> findUnsynchronized() {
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
    public List<Syncable<Object>> findAllEarlierThen(Date date) {
        return delegate.findAllEarlierThen(date);
    }

    @Override
    public long countAllEarlierThen(Date date, String dateFieldName) {
        return delegate.countAllEarlierThen(date, dateFieldName);
    }

    @Override
    public List<Syncable<Object>> findAllEarlierThen(Date date, String dateFieldName) {
        return delegate.findAllEarlierThen(date, dateFieldName);
    }
}
