/*
 * Trigger DAO contract that adds a query for triggers carrying a catch status.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDao;

import java.util.List;

import services.migraine.PainTrigger;

public interface PainTriggerDAO<T extends PainTrigger<T>>
        extends SyncableDao<T> {
    List<T> findCaughtTriggers();
}
