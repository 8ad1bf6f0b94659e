/*
 * DAO contract for syncable entities keyed by a String id. It adds lookups by server id and sync
 * state, listings that leave out destroyed rows, and date-bounded counts and queries that the
 * trimming check relies on.
 */
package com.garbenor.android.common.dao;

import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.common.Syncable;

public interface SyncableDao<T> extends Dao2<T, String> {

    public void destroyAlternate(T object);

    @Override
    public List<T> findAll();

    public List<T> findAllNotDestroyed();

    public T findByServerId(long serverId);

    public List<T> findBySyncState(SyncState syncState);

    public List<T> findUnsynchronized();

    public boolean isSuitableForTrimming();

    public long countAllEarlierThen(Date date);

    public List<T> findAllEarlierThen(Date date);

    public long countAllEarlierThen(Date date, String dateFieldName);

    public List<T> findAllEarlierThen(Date date, String dateFieldName);

}
