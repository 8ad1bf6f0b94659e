package com.garbenor.android.common.dao;

import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.common.Syncable;

/**
 * Adds sync-state queries on top of the plain CRUD contract.
 */
public interface SyncableDao extends Dao2 {

    public void destroyAlternate(Syncable<Object> object);

    @Override
    public List<Object> findAll();

    public List<Syncable<Object>> findAllNotDestroyed();

    public Syncable<Object> findByServerId(long serverId);

    public List<Syncable<Object>> findBySyncState(SyncState syncState);

    public List<Syncable<Object>> findUnsynchronized();

    /**
     * In SyncableDaoImpl, true means more than 999 rows with at least one UNMODIFIED row older
     * than 15 months.
     */
    public boolean isSuitableForTrimming();

    public long countAllEarlierThen(Date date);

    public List<Syncable<Object>> findAllEarlierThen(Date date);

    public long countAllEarlierThen(Date date, String dateFieldName);

    public List<Syncable<Object>> findAllEarlierThen(Date date, String dateFieldName);

}
